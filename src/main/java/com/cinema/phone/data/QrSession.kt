/*
 * Live QR login state; expiresAtMs is an absolute wall-clock time in milliseconds.
 */
package com.cinema.phone.data

data class QrSession(
    val id: String,
    val confirmUrl: String,
    val pollIntervalMs: Long,
    val expiresAtMs: Long
)
