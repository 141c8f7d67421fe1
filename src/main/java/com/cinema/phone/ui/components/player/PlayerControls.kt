/*
 * The player overlay's controls, drawn in the player palette of CinemaColors: a glass pill button,
 * the seek badges, the round play/pause button, the progress bar and the next-episode card. The
 * caller makes them clickable.
 */
package com.cinema.phone.ui.components.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType

@Composable
fun PlayerPill(text: String, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(50)
    Box(
        modifier.clip(shape).background(CinemaColors.PlayerPill).border(1.dp, CinemaColors.PlayerPillBorder, shape)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(text, color = CinemaColors.Text100, style = CinemaType.pill)
    }
}

/** "−10" or "+30" in a ringed circle. */
@Composable
fun SeekBadge(seconds: Int, forward: Boolean) {
    Box(
        Modifier.size(CinemaDimens.SeekBadgeSize.dp).clip(CircleShape).background(CinemaColors.PlayerPill)
            .border(2.dp, CinemaColors.SeekArc, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text((if (forward) "+" else "−") + seconds, color = CinemaColors.Text100, style = CinemaType.timecode)
    }
}

/** Pause bars while playing, a play triangle while paused. */
@Composable
fun PlayPauseButton(isPlaying: Boolean) {
    Box(
        Modifier.size(CinemaDimens.PlayButtonSize.dp).clip(CircleShape).background(CinemaColors.Accent)
            .semantics { contentDescription = if (isPlaying) "Пауза" else "Смотреть" },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(28.dp)) {
            val w = size.width
            if (isPlaying) {
                drawRect(CinemaColors.OnAccent, Offset(w * 0.15f, 0f), Size(w * 0.25f, size.height))
                drawRect(CinemaColors.OnAccent, Offset(w * 0.6f, 0f), Size(w * 0.25f, size.height))
            } else {
                val triangle = Path().apply {
                    moveTo(w * 0.2f, 0f); lineTo(w, size.height / 2); lineTo(w * 0.2f, size.height); close()
                }
                drawPath(triangle, CinemaColors.OnAccent)
            }
        }
    }
}

/** A track with the played [fraction] (0..1) filled in the accent colour. */
@Composable
fun PlayerProgress(fraction: Float) {
    Box(
        Modifier.fillMaxWidth().padding(vertical = 8.dp).height(CinemaDimens.ProgressHeight.dp)
            .clip(RoundedCornerShape(3.dp)).background(CinemaColors.ProgressTrack),
    ) {
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().background(CinemaColors.Accent))
    }
}

/** [label] over the next item's [title]; [progress] (0..1) fills the bottom edge. */
@Composable
fun NextEpisodeCard(title: String, progress: Float, modifier: Modifier = Modifier, label: String) {
    val shape = RoundedCornerShape(CinemaDimens.RadiusPanel)
    Box(modifier.clip(shape).background(CinemaColors.Panel).border(1.dp, CinemaColors.PlayerPillBorder, shape)) {
        Column(Modifier.padding(14.dp)) {
            Text(label, color = CinemaColors.Text55, style = CinemaType.cardMeta)
            Text(title, color = CinemaColors.Text100, style = CinemaType.cardTitle, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Box(
            Modifier.align(Alignment.BottomStart).fillMaxWidth(progress.coerceIn(0f, 1f)).height(3.dp)
                .background(CinemaColors.Accent),
        )
    }
}
