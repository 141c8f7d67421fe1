/*
 * Gson-mapped catalogue entry, as the list, the detail and the favourites cache carry it; absent
 * fields keep null or false defaults.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class TvMovieSummary(
    val id: Int = 0,
    val title: String = "",
    val year: Int? = null,
    val genre: String? = null,
    val description: String? = null,
    @SerializedName("poster_url") val posterUrl: String? = null,
    val series: Boolean = false
)
