/*
 * Renders one lazy list item: the movie at index becomes a PosterOnlyCard with width 112, and a
 * click on it calls onOpenMovie with that movie.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cinema.phone.data.TvMovieSummary

class MovieItemContent(
    private val items: List<TvMovieSummary>,
    private val onOpenMovie: (TvMovieSummary) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val movie = items[index]
        PosterOnlyCard(
            movie = movie,
            width = 112,
            onClick = { onOpenMovie(movie) }
        )
    }
}
