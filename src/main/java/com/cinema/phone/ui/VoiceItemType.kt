/*
 * Gives the content type of items at an index by applying contentType.
 */
package com.cinema.phone.ui

// Тип содержимого элемента списка озвучек по его индексу.
class VoiceItemType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
