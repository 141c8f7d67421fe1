/*
 * Returns key applied to items[index]; an index outside items throws from the lookup.
 */
package com.cinema.phone.ui

class MovieKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
