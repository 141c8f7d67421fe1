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
 * Loads a still of an episode from the URL of its video. Gives null while it
 * loads or when there is no URL.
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
