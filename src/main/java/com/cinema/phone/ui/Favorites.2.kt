/*
 * Renders the favorites screen. It reads the current favorites list as Compose state, shows a
 * title and a count line, and then either an empty-state hint or a poster grid. The grid hands any
 * tapped movie back to the caller through onOpenMovie.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType

/** "Избранное" — saved movies/series. */
@Composable
fun FavoritesScreen(onOpenMovie: (TvMovieSummary) -> Unit) {
    // collectAsState stays subscribed while this composable is in composition, and each new list
    // triggers recomposition, so the count and the branch below always use the latest value.
    val items by Favorites.items.collectAsState()
    Column(Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, top = 24.dp)) {
        Text(
            "ИЗБРАННОЕ",
            style = CinemaType.screenTitle.copy(fontSize = 26.sp, lineHeight = 32.sp),
            color = CinemaColors.Text100,
        )
        // The number comes straight from items.size, so 3 items shows "3 в избранном". The suffix
        // is fixed text for any count.
        Text(
            "${items.size} в избранном",
            style = CinemaType.metaLine,
            color = CinemaColors.Text55,
            modifier = Modifier.padding(top = 6.dp, bottom = 14.dp),
        )
        // An empty list shows a centered hint in place of the grid; otherwise items and
        // onOpenMovie go unchanged to PosterGrid.
        if (items.isEmpty()) {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Здесь появятся фильмы и сериалы, которые вы добавите в избранное. Откройте карточку фильма и нажмите «В избранное».",
                    style = CinemaType.hint.copy(fontSize = 14.sp, lineHeight = 20.sp),
                    color = CinemaColors.Text72,
                )
            }
        } else PosterGrid(items, onOpenMovie)
    }
}
