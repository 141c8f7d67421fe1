/*
 * Reports a playback position to the server when the user is logged in, in the background; a
 * failure is dropped, and a 401 ends the stored login.
 */
package com.cinema.phone.data

import android.content.Context
import com.cinema.phone.prefs.TvPrefs
import com.cinema.phone.ui.apiFor
import com.cinema.phone.ui.isLoggedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ProgressSync {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(context: Context, trackId: Int, positionMs: Long, durationMs: Long) {
        val ctx = context.applicationContext
        if (!isLoggedIn(ctx)) return
        scope.launch {
            try {
                apiFor(ctx).reportProgress(ProgressRequest(trackId, positionMs, durationMs))
            } catch (e: Exception) {
                TvPrefs(ctx).forgetIfUnauthorized(e)
            }
        }
    }
}
