/*
 * Captures one movie so invoking this action calls onOpenMovie with that movie.
 */
package com.cinema.phone.ui

import com.cinema.phone.data.TvMovieSummary

private class MovieOpenAction(
    private val onOpenMovie: (TvMovieSummary) -> Unit,
    private val movie: TvMovieSummary
) : () -> Unit {
    override fun invoke() = onOpenMovie(movie)
}
