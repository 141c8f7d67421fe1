/*
 * Saved playback positions, one ResumeEntry per track, as JSON in SharedPreferences. Every update
 * bumps version, which screens watch to read the store again.
 */
package com.cinema.phone.prefs

import android.content.Context
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.ui.gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ResumeStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("cinema_resume", Context.MODE_PRIVATE)

    fun get(trackId: Int): ResumeEntry? =
        prefs.getString(trackId.toString(), null)?.let { gson.fromJson(it, ResumeEntry::class.java) }

    fun update(item: PlayItem, positionMs: Long, durationMs: Long) {
        val entry = ResumeEntry(
            trackId = item.trackId, movieId = item.movieId, movieTitle = item.title,
            moviePosterUrl = item.posterUrl, title = item.subtitle,
            positionMs = positionMs, durationMs = durationMs, updatedAt = System.currentTimeMillis(),
        )
        prefs.edit().putString(item.trackId.toString(), gson.toJson(entry)).apply()
        _version.value++
    }

    /** Each movie's newest entry, newest first, left out when it is watched; at most [limit]. */
    fun continueWatching(limit: Int = 20): List<ResumeEntry> =
        prefs.all.keys.mapNotNull { it.toIntOrNull()?.let(::get) }
            .sortedByDescending { it.updatedAt }
            .distinctBy { it.movieId }
            .filterNot { isWatched(it) }
            .take(limit)

    companion object {
        private val _version = MutableStateFlow(0)
        val version: StateFlow<Int> = _version

        /** Watched means played to within the last 5% of the track. */
        private fun isWatched(e: ResumeEntry): Boolean = e.durationMs > 0 && e.positionMs >= e.durationMs * 95 / 100
    }
}
