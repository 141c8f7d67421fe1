/*
 * Builds and carries the player's queue: the playable tracks of one season and voice, by episode;
 * the queue travels in the player route as URL-safe Base64 of its JSON. queueForTrack resolves a
 * saved track on the server for «Продолжить».
 */
package com.cinema.phone.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.data.TvTrack
import com.cinema.phone.prefs.ResumeStore
import com.google.gson.reflect.TypeToken
import java.util.Base64

/** The playable tracks of [season] in [voice], by episode; a missing season counts as 0 and a missing voice as "". */
fun episodesOf(tracks: List<TvTrack>, season: Int, voice: String): List<TvTrack> =
    tracks.filter {
        (it.season ?: 0) == season && (it.translation ?: "") == voice && !it.videoUrl.isNullOrBlank()
    }.sortedBy { it.episode ?: 0 }

/** The queue for [track] and the track's index in it. */
fun buildQueue(tracks: List<TvTrack>, track: TvTrack, movie: TvMovieSummary): Pair<List<PlayItem>, Int> {
    val queue = episodesOf(tracks, track.season ?: 0, track.translation ?: "")
    val items = queue.map { t ->
        val code = t.episode?.let { " S%02dE%02d".format(t.season ?: 0, it) }.orEmpty()
        PlayItem(t.id, movie.id, movie.title, movie.posterUrl, movie.title + code, t.videoUrl.orEmpty())
    }
    return items to queue.indexOfFirst { it.id == track.id }
}

fun encodeQueue(items: List<PlayItem>): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(items).toByteArray())

fun decodeQueue(encoded: String): List<PlayItem> {
    if (encoded.isEmpty()) return emptyList()
    val type = object : TypeToken<List<PlayItem>>() {}.type
    return gson.fromJson(String(Base64.getUrlDecoder().decode(encoded)), type)
}

/** The queue holding [trackId] of [movieId] on the server, or null when the track is gone. */
suspend fun queueForTrack(context: Context, movieId: Int, trackId: Int): Pair<List<PlayItem>, Int>? {
    val detail = anonymousApi(context).movieDetail(movieId)
    val movie = detail.movie ?: return null
    val track = detail.tracks.firstOrNull { it.id == trackId && !it.videoUrl.isNullOrBlank() } ?: return null
    return buildQueue(detail.tracks, track, movie)
}

/** Changes whenever a saved position does. */
@Composable
fun rememberResumeVersion(): Int = ResumeStore.version.collectAsState().value
