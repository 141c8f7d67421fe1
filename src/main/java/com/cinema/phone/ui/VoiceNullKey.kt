/*
 * Returns null as the key for any voice list item.
 */
package com.cinema.phone.ui

// Ключ по умолчанию для элемента списка озвучек.
object VoiceNullKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
