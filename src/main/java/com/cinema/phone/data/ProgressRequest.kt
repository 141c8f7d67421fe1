/*
 * Playback position report for one track, in milliseconds.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class ProgressRequest(
    @SerializedName("track_id") val trackId: Int,
    @SerializedName("position_ms") val positionMs: Long,
    @SerializedName("duration_ms") val durationMs: Long
)
