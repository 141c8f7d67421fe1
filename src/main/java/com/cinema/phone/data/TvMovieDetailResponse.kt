/*
 * Gson-mapped reply to a title's detail request: the title, its tracks and an optional trailer.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class TvMovieDetailResponse(
    val movie: TvMovieSummary? = null,
    val tracks: List<TvTrack> = emptyList(),
    @SerializedName("trailer_url") val trailerUrl: String? = null
)
