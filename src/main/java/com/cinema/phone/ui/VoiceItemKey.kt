/*
 * Applies key to the item at the given index of items.
 */
package com.cinema.phone.ui

// Ключ элемента списка озвучек по его индексу.
class VoiceItemKey(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
