/*
 * Loads the movie catalog once, then filters it locally by typed text and a chosen genre chip and
 * shows the matches in a three-column poster grid. SearchScreen keeps the query, genre, loaded
 * list and error as remembered state. Typing or tapping a chip changes that state, which
 * recomputes the filtered list and recomposes the screen. The body then shows an error, a spinner,
 * an empty message or PosterGrid, checked in that order.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.ui.components.CinemaPill
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType

/**
 * The first entry is the "all" choice. The same literal is also used as the initial genre and in
 * the header check, so all three must stay equal.
 */
val GENRES = listOf("Все", "Драма", "Детектив", "Фантастика", "Комедия", "Триллер", "Ужасы", "Мелодрама", "Боевик")

/** «Все» takes every title; another genre takes the titles whose genre names it. */
fun TvMovieSummary.matchesGenre(genre: String): Boolean =
    genre == GENRES[0] || (this.genre ?: "").contains(genre, ignoreCase = true)

@Composable
fun SearchScreen(
    onOpenMovie: (TvMovieSummary) -> Unit
) {
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    var genre by remember { mutableStateOf("Все") }
    // Null means the catalog has not loaded yet, which is different from an empty catalog; the
    // spinner branch relies on this.
    var movies by remember { mutableStateOf<List<TvMovieSummary>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition, not on every
    // recomposition. A failure stores the message and leaves movies null.
    LaunchedEffect(Unit) {
        try {
            movies = anonymousApi(context)
                .listMovies()
                .movies
        } catch (e: Exception) {
            error = describeError(e)
        }
    }

    // Recomputed only when movies, query or genre change. The trimmed query is matched
    // case-insensitively against the title or the genre, with a missing genre treated as empty. A
    // blank query lets every movie through, so only the genre test applies. For example, " дра "
    // matches a movie whose genre is "Драма".
    val filtered = remember(movies, query, genre) {
        movies.orEmpty().filter { movie ->
            val matchesQuery = query.isBlank() ||
                movie.title.contains(query.trim(), ignoreCase = true) ||
                (movie.genre ?: "").contains(query.trim(), ignoreCase = true)
            matchesQuery && movie.matchesGenre(genre)
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(start = 16.dp, top = 24.dp, end = 16.dp)) {
        Text("ПОИСК", color = CinemaColors.Text100, style = CinemaType.screenTitle.copy(fontSize = 26.sp, lineHeight = 32.sp))
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Что найти?") },
            placeholder = { Text("Фильм, жанр, страна") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = CinemaColors.Text100,
                unfocusedTextColor = CinemaColors.Text100,
                cursorColor = CinemaColors.Accent,
                focusedBorderColor = CinemaColors.Focus,
                unfocusedBorderColor = CinemaColors.Text35,
                focusedLabelColor = CinemaColors.Text72,
                unfocusedLabelColor = CinemaColors.Text55
            )
        )
        LazyRow(
            contentPadding = PaddingValues(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.padding(top = 12.dp)
        ) {
            items(GENRES) { value ->
                CinemaPill(value, selected = genre == value, onClick = { genre = value })
            }
        }
        // With no query and "Все", the header counts the whole catalog, and shows 0 while it
        // loads. Otherwise it counts the filtered results.
        Text(
            if (query.isBlank() && genre == "Все") "ВЕСЬ КАТАЛОГ · ${movies?.size ?: 0}" else "НАЙДЕНО: ${filtered.size}",
            color = CinemaColors.Text55,
            style = CinemaType.overline,
            modifier = Modifier.padding(top = 14.dp, bottom = 10.dp)
        )
        // The error check must come first, because a failed load leaves movies null and would
        // otherwise show the spinner forever.
        when {
            error != null -> Text(error.orEmpty(), color = CinemaColors.Error, style = CinemaType.hint)
            movies == null -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = CinemaColors.Accent)
            }
            filtered.isEmpty() -> Text(
                "Ничего не найдено. Проверьте название или выберите другой жанр.",
                color = CinemaColors.Text72,
                style = CinemaType.hint.copy(fontSize = 14.sp, lineHeight = 20.sp)
            )
            else -> PosterGrid(filtered, onOpenMovie = onOpenMovie)
        }
    }
}

@Composable
fun PosterGrid(
    movies: List<TvMovieSummary>,
    onOpenMovie: (TvMovieSummary) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(bottom = 16.dp),
        modifier = Modifier.fillMaxSize()
    ) {
        // Keying by id keeps each card's state with its movie when filtering changes the list. Ids
        // must be unique, because duplicate keys make lazy grids throw.
        items(movies, key = { it.id }) { movie ->
            PosterCaptionCard(movie, onClick = { onOpenMovie(movie) })
        }
    }
}
