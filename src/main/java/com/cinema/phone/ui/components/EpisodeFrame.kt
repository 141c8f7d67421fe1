/*
 * Exposes an episode's still frame as Compose state, loaded through EpisodeFrames.load for the
 * given video URL.
 */
package com.cinema.phone.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Carga el fotograma representativo de un episodio a partir de la URL de su
 * vídeo. Devuelve null mientras carga o si no hay URL.
 */
@Composable
fun rememberEpisodeFrame(videoUrl: String?): ImageBitmap? {
    // Keying on videoUrl restarts loading when the URL changes, but the held value is not reset,
    // so the previous frame stays until the new result arrives.
    val frame by produceState<ImageBitmap?>(initialValue = null, videoUrl) {
        value = videoUrl?.let { EpisodeFrames.load(it) }
    }
    return frame
}
