/*
 * Maps a movie summary to its id, typed as Any.
 */
package com.cinema.phone.ui

import com.cinema.phone.data.TvMovieSummary

private object MovieIdSelector : (TvMovieSummary) -> Any {
    override fun invoke(movie: TvMovieSummary): Any = movie.id
}
