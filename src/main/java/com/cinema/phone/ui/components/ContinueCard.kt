/*
 * Renders a resume card for a partly watched title: a clickable 16:9 poster with a darkening
 * bottom gradient, the uppercased movie title and an optional episode label at the bottom left,
 * and a thin progress bar along the bottom edge, followed by a remaining-time caption under the
 * image. Progress fraction, remaining time and episode label are derived from the ResumeEntry
 * before layout. One interaction source is shared by the focus styling and the click handler, so
 * both react to the same card state.
 */
package com.cinema.phone.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cinema.phone.R
import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.data.formatPlaybackTime
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType

@Composable
fun ContinueCard(
    entry: ResumeEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; a new instance each time would reset
    // its state and stop cinemaCardFocus and clickable from sharing events.
    val interactionSource = remember { MutableInteractionSource() }
    val cardShape = RoundedCornerShape(CinemaDimens.RadiusCard)
    // Position over duration, clamped to 0..1; for example 30 of 120 minutes gives 0.25. A zero or
    // negative duration yields 0 instead of dividing by zero.
    val fraction = if (entry.durationMs > 0) {
        (entry.positionMs.toFloat() / entry.durationMs.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    // Clamped at zero so a position beyond the duration, such as 125 of 120 minutes, shows no
    // negative time.
    val remainingMs = (entry.durationMs - entry.positionMs).coerceAtLeast(0L)
    // Keeps whatever follows the movie title in the entry title; "Show S1E2" with movie title
    // "Show" gives "S1E2". If the title does not start with the movie title it is kept whole, and
    // if it equals it the label is empty and not shown.
    val episodeLabel = entry.title
        .removePrefix(entry.movieTitle)
        .trim()

    Column(
        modifier = modifier.width(CinemaDimens.ContinueCardWidth.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The null indication means no default ripple is drawn, and the shared interaction source
        // is what cinemaCardFocus receives.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .cinemaCardFocus(interactionSource, cardShape)
                .clip(cardShape)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            PosterArt(
                url = entry.moviePosterUrl,
                title = entry.movieTitle,
                null,
                id = entry.movieId,
            )
            // Gradient from transparent 30% to 70% black @ bottom
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            0.30f to Color.Transparent,
                            1.00f to Color.Black.copy(alpha = 0.70f),
                        )
                    )
            )
            // Bottom-left text
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = entry.movieTitle.uppercase(),
                    style = CinemaType.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = CinemaColors.Text100,
                )
                if (episodeLabel.isNotEmpty()) {
                    Text(
                        text = episodeLabel,
                        style = CinemaType.cardMeta,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = CinemaColors.Text82,
                    )
                }
            }
            // 4dp progress bar at bottom
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .height(4.dp)
                    .background(CinemaColors.ProgressTrackCard),
            ) {
                // Width is the progress fraction of the track. The 0.001 floor gives about 0.24dp
                // on the 236dp card at zero progress, so the bar is effectively invisible.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction.coerceAtLeast(0.001f))
                        .height(4.dp)
                        .background(CinemaColors.Accent),
                )
            }
        }
        // Caption under the image: remainingMs, formatted by formatPlaybackTime, placed into the
        // continue_remaining string resource.
        Text(
            text = stringResource(R.string.continue_remaining, formatPlaybackTime(remainingMs)),
            modifier = Modifier.padding(top = 8.dp),
            style = CinemaType.cardMeta,
            color = CinemaColors.Text55,
        )
    }
}
