/*
 * Gson-mapped playable file of a title: a film's voice, or one episode of a series in a season and
 * voice. A null or blank videoUrl means the file cannot be played.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class TvTrack(
    val id: Int = 0,
    val season: Int? = null,
    val episode: Int? = null,
    val translation: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null
)
