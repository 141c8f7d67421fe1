/*
 * Returns null as the key for any season list item.
 */
package com.cinema.phone.ui

// Ключ по умолчанию для элемента списка сезонов.
object SeasonNullKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
