/*
 * Ignores its argument and always returns null, whatever item it is given.
 */
package com.cinema.phone.ui

object PosterNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
