/*
 * Runs QR sign-in: start creates a session with millisecond timing, then awaitToken polls it until
 * a token is confirmed, the server drops it, or time runs out.
 */
package com.cinema.phone.data

import java.io.IOException
import kotlinx.coroutines.delay
import retrofit2.HttpException

object QrLogin {
    suspend fun start(api: CinemaTvApi): QrSession {
        val r = api.createQr()
        // The poll interval defaults to 3 seconds and is held to at least 1 second, so a reply of
        // 0 becomes 1000 ms.
        val pollMs = ((r.pollInterval ?: 3).coerceAtLeast(1) * 1000L)
        val expIn = r.expiresIn ?: 300
        return QrSession(
            id = r.qrId,
            confirmUrl = r.confirmUrl,
            pollIntervalMs = pollMs,
            expiresAtMs = System.currentTimeMillis() + expIn * 1000L
        )
    }

    suspend fun awaitToken(api: CinemaTvApi, session: QrSession): String? {
        while (System.currentTimeMillis() < session.expiresAtMs) {
            // Waiting before each poll puts the first check one interval after start, and a poll
            // may still run just past expiry.
            delay(session.pollIntervalMs)
            try {
                val r = api.pollQr(session.id)
                if (r.status == "confirmed" && !r.token.isNullOrBlank()) return r.token
            } catch (e: HttpException) {
                // The session is gone or expired on the server side.
                if (e.code() == 404 || e.code() == 410) return null
            } catch (e: IOException) {
                // Network error: keep polling until the session expires.
            }
        }
        return null
    }
}
