/*
 * Acts as cleanup for a disposable effect. When disposed, it saves playback state through
 * playerScreenSave and then releases the player.
 */
package com.cinema.phone.ui

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.cinema.phone.prefs.ResumeStore

class PlayerSaveOnDispose(
    private val player: ExoPlayer,
    private val queue: List<MediaItem>,
    private val resume: ResumeStore,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        // The save gets the player while it is still unreleased, so release must stay last.
        playerScreenSave(queue, player, resume, context)
        player.release()
    }
}
