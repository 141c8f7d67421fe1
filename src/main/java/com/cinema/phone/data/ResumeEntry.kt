/*
 * Playback resume record for one track within a movie, with position and duration in milliseconds.
 */
package com.cinema.phone.data

data class ResumeEntry(
    val trackId: Int,
    val movieId: Int,
    val movieTitle: String,
    val moviePosterUrl: String?,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
