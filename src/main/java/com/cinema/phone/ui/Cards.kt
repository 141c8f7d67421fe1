/*
 * Builds the poster cards for movie lists. Both cards draw the same PosterArt in a rounded 2:3
 * box: one at a width the caller gives, the other filling its column with a title and a type/year
 * line below. bottomScrim fades from transparent to 70% black.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.ui.components.PosterArt
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType

/** Постерная карточка: только постер с портретным окном. */
@Composable
fun PosterOnlyCard(movie: TvMovieSummary, width: Int, onClick: () -> Unit) {
    // Width is in dp and the 2:3 ratio fixes the height, so a width of 120 gives a card 180 dp
    // tall.
    Box(Modifier.width(width.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(CinemaDimens.RadiusCard)).clickable(onClick = onClick)) {
        PosterArt(movie.posterUrl, movie.title, movie.year, movie.id, Modifier.fillMaxSize())
    }
}

/** Постер с заголовком и метой. */
@Composable
fun PosterCaptionCard(movie: TvMovieSummary, onClick: () -> Unit) {
    // The click sits on the whole column, so taps on the caption count as well as on the poster.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(CinemaDimens.RadiusCard))) {
            PosterArt(movie.posterUrl, movie.title, movie.year, movie.id, Modifier.fillMaxSize())
        }
        Text(movie.title, Modifier.padding(top = 10.dp), style = CinemaType.cardTitle,
            color = CinemaColors.Text100, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // listOfNotNull drops a null year, so a series from 2019 reads "Сериал · 2019" and a film
        // with no year reads only "Фильм".
        val meta = listOfNotNull(if (movie.series) "Сериал" else "Фильм", movie.year?.toString()).joinToString(" · ")
        Text(meta, style = CinemaType.cardMeta, color = CinemaColors.Text55, maxLines = 1)
    }
}

/** Нижний затемняющий градиент. */
fun bottomScrim(): Brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f)))
