/*
 * A function that ignores its argument and always returns null.
 */
package com.cinema.phone.ui

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
