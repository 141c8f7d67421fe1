/*
 * Returns contentType applied to items[index], which may be null for any item.
 */
package com.cinema.phone.ui

class ResumeItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
