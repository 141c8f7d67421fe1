/*
 * Formats a playback time: minutes and seconds under an hour (0:05, 11:15), hours above (1:02:03).
 */
package com.cinema.phone.data

fun formatPlaybackTime(ms: Long): String {
    val total = ms.coerceAtLeast(0L) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
