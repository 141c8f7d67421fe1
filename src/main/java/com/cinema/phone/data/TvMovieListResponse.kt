/*
 * Gson-mapped catalogue reply.
 */
package com.cinema.phone.data

data class TvMovieListResponse(val movies: List<TvMovieSummary> = emptyList())
