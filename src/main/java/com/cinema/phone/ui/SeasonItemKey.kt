/*
 * Applies key to the item at the given index of items.
 */
package com.cinema.phone.ui

// Ключ элемента списка сезонов по его индексу.
class SeasonItemKey(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
