/*
 * Draws one fixed-width episode tile: a rounded plate showing either a video still or the
 * zero-padded episode number, a resume underline along its bottom edge, then a title and an
 * optional caption. Playability, the episode number, the still and the progress fraction are all
 * worked out once at the top and then read by every branch of the layout below.
 */
package com.cinema.phone.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cinema.phone.R
import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.data.TvTrack
import com.cinema.phone.data.formatPlaybackTime
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType

/**
 * Episode card.
 *
 * The thumbnail is a still taken from the episode's video ([rememberEpisodeFrame]). When there is
 * no still, the card keeps its gradient plate with the bare episode number.
 *
 * The accent progress underline (a 4.dp track) carries the per-episode resume position. Playable
 * episodes lift (1.05×) on focus and play on click; unplayable ones ([track]'s `videoUrl` is
 * null/blank) fade to 40% opacity and get neither the focus effect nor a click handler.
 *
 * @param track The file model (drives the number, caption and URL).
 * @param hue OKLCH hue of the gradient plate.
 * @param resume A play-position record, or null when there is none (drives the underline + caption).
 * @param onClick Fired when a playable episode is activated.
 */
@Composable
fun EpisodeCard(
    track: TvTrack,
    hue: Float,
    resume: ResumeEntry?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both cinemaCardFocus and clickable get this one remembered source, so the focus effect sees
    // the same focus and press events that the click handler produces; remember keeps it across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(CinemaDimens.RadiusCard)

    // Only a URL with at least one non-whitespace character counts, so a blank string like " "
    // makes the card unplayable just as null does.
    val playable = !track.videoUrl.isNullOrBlank()
    // A missing episode number falls back to 0, which shows as "00" on the plate and as 0 in the
    // title.
    val episode = track.episode ?: 0
    // Unplayable cards pass null instead of their URL; a null frame here means the plate shows the
    // number instead.
    val frame = rememberEpisodeFrame(if (playable) track.videoUrl else null)
    // Position over duration, clamped to 0..1. For example, 30,000 of 120,000 ms gives 0.25, and a
    // position past the end gives 1. A zero or negative duration skips the division and yields 0.
    val progressFraction =
        if (resume != null && resume.durationMs > 0L) {
            (resume.positionMs.toFloat() / resume.durationMs).coerceIn(0f, 1f)
        } else {
            0f
        }

    // The alpha sits on the whole column, so an unplayable card fades its plate and both text
    // lines together.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .width(CinemaDimens.EpisodeCardWidth.dp)
            .alpha(if (playable) 1f else 0.4f),
    ) {
        // Still plate, spanning the full card width.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .height(CinemaDimens.EpisodeArtHeight.dp)
                .then(
                    if (playable) {
                        // indication = null removes the default ripple, so the only visual
                        // feedback comes from cinemaCardFocus through the shared
                        // interactionSource.
                        Modifier
                            .cinemaCardFocus(interactionSource, shape, scale = 1.05f)
                            .clip(shape)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onClick,
                            )
                    } else {
                        // Both branches clip before the gradient background is applied below, so
                        // the plate has rounded corners whether or not it can be clicked.
                        Modifier.clip(shape)
                    },
                )
                .background(
                    Brush.verticalGradient(
                        listOf(oklch(0.36f, 0.07f, hue), oklch(0.18f, 0.04f, hue)),
                    ),
                ),
        ) {
            // Crop scaling fills the whole 196×110 plate and cuts off whatever does not fit, so
            // the still never leaves bars.
            if (frame != null) {
                // A real frame from the file stands in for the bare number.
                Image(
                    bitmap = frame,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // The number only speaks when there is no still to speak for it.
                Text(
                    text = "%02d".format(episode),
                    style = CinemaType.episodeNumber,
                    color = CinemaColors.Text100.copy(alpha = if (playable) 0.85f else 0.5f),
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 14.dp, end = 14.dp, bottom = 10.dp),
                )
            }

            // Resume underline on the thumbnail's lower edge.
            if (resume != null) {
                // The grey track appears whenever a resume record exists, even when the progress
                // fraction is 0.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(CinemaColors.ProgressTrackEpisode),
                ) {
                    // The minimum width keeps a sliver of accent visible. At fraction 0 the fill
                    // is 0.1% of the width, roughly 0.2dp on the 196dp card.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progressFraction.coerceAtLeast(0.001f))
                            .height(4.dp)
                            .background(CinemaColors.Accent),
                    )
                }
            }
        }

        // Caption under the plate.
        Text(
            text = stringResource(R.string.episode_number, episode),
            style = CinemaType.cardTitle,
            color = CinemaColors.Text100,
            modifier = Modifier.padding(top = 9.dp),
        )
        // A resume record takes priority, so the translation is shown only for episodes that have
        // no saved position.
        val caption =
            if (resume != null) {
                stringResource(R.string.resume_at, formatPlaybackTime(resume.positionMs))
            } else {
                // A null translation becomes an empty string, and the check below then drops the
                // caption line entirely.
                track.translation ?: ""
            }
        // Leaving out an empty Text means a card with no caption gets no extra blank height under
        // its title.
        if (caption.isNotEmpty()) {
            // The caption is accent-colored when it shows a resume time and dimmed Text55 when it
            // shows the translation.
            Text(
                text = caption,
                style = CinemaType.cardMeta,
                color = if (resume != null) CinemaColors.Accent else CinemaColors.Text55,
            )
        }
    }
}
