/*
 * Takes a still from an episode's video for its card, off the main thread; null when the video
 * cannot be read.
 */
package com.cinema.phone.ui.components

import android.media.MediaMetadataRetriever
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EpisodeFrames {
    suspend fun load(videoUrl: String): ImageBitmap? = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoUrl, emptyMap())
            retriever.getFrameAtTime(1_000_000L)?.asImageBitmap()
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
