/*
 * Plays a queue of PlayItems through one ExoPlayer and draws its video, overlay controls and, in
 * portrait, an episode list. The player starts at the clamped start index, at the position
 * ResumeStore holds for that item. A polling loop copies the player's index, position, duration
 * and playing flag into Compose state every 250 ms, and that state drives the overlay, the
 * progress bar, the next-episode card and the list. save() writes progress to ResumeStore and
 * ProgressSync during playback, on back and on dispose. Orientation picks the layout: landscape
 * fills the screen and hides the system bars, while portrait shows 16:9 video above scrollable
 * details.
 */
package com.cinema.phone.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.ProgressSync
import com.cinema.phone.data.formatPlaybackTime
import com.cinema.phone.prefs.ResumeStore
import com.cinema.phone.ui.components.SectionTitle
import com.cinema.phone.ui.components.oklch
import com.cinema.phone.ui.components.posterHue
import com.cinema.phone.ui.components.player.NextEpisodeCard
import com.cinema.phone.ui.components.player.PlayPauseButton
import com.cinema.phone.ui.components.player.PlayerPill
import com.cinema.phone.ui.components.player.PlayerProgress
import com.cinema.phone.ui.components.player.SeekBadge
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType
import kotlinx.coroutines.delay

/**
 * While playing, the overlay hides once this much time has passed since the last touch; with 250
 * ms polling it disappears within one tick after 4 s.
 */
private const val CONTROLS_AUTOHIDE_MS = 4_000L
/**
 * The next-episode card appears when less than this much time remains, and the same value scales
 * the card's progress fill.
 */
private const val NEXT_EPISODE_WINDOW_MS = 120_000L

@Composable
fun PlayerScreen(queue: List<PlayItem>, startIndex: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    val resume = remember { ResumeStore(context) }
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The player is rebuilt only when the queue instance changes, so a new startIndex with the
    // same queue keeps the existing player. Only the start item gets a stored position; every
    // other item begins at 0.
    val player = remember(queue) {
        ExoPlayer.Builder(context).build().apply {
            // An empty queue has lastIndex -1, and coerceIn(0, -1) throws, so the queue must hold
            // at least one item.
            val start = startIndex.coerceIn(0, queue.lastIndex)
            // A negative trackId means the item has no stored progress, so it starts from 0.
            val resumeMs = queue[start].let { item ->
                if (item.trackId >= 0) resume.get(item.trackId)?.positionMs ?: 0L else 0L
            }
            setMediaItems(
                queue.map { item ->
                    MediaItem.Builder()
                        .setUri(item.videoUrl)
                        .setTag(item)
                        .setMediaId(item.trackId.toString())
                        .build()
                },
                start,
                resumeMs,
            )
            prepare()
            // Playback begins as soon as the player is ready, with no explicit play() call.
            playWhenReady = true
        }
    }

    // These mirror the player and are refreshed only by the polling loop, so they keep their
    // initial values until the first tick 250 ms in.
    var currentIndex by remember { mutableIntStateOf(startIndex) }
    var position by remember { mutableLongStateOf(0L) }
    var duration by remember { mutableLongStateOf(0L) }
    var isPlaying by remember { mutableStateOf(true) }
    var controlsVisible by remember { mutableStateOf(true) }
    var lastInteraction by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var barWidth by remember { mutableStateOf(IntSize.Zero) }

    // The player's own items, each tagged with its PlayItem, for playerScreenSave.
    val mediaItems = remember(player) { List(player.mediaItemCount, player::getMediaItemAt) }

    fun save() = playerScreenSave(mediaItems, player, resume, context)

    // Every control calls this, which shows the overlay and restarts the auto-hide timer.
    fun touch() {
        lastInteraction = System.currentTimeMillis()
        controlsVisible = true
    }

    fun seekBy(deltaMs: Long) {
        // The target is clamped to [0, duration] using the polled duration. Example: at 0:05,
        // rewinding 10 s gives 0; at 1:00 of a 1:20 item, skipping 30 s gives 1:20. While duration
        // is still 0, every target clamps to 0.
        val target = (player.currentPosition + deltaMs).coerceIn(0, duration.coerceAtLeast(0))
        player.seekTo(target)
        touch()
    }

    // The loop runs until the player key changes or the composable leaves, and each iteration is
    // one 250 ms tick.
    LaunchedEffect(player) {
        var tick = 0
        while (true) {
            delay(250)
            now = System.currentTimeMillis()
            currentIndex = player.currentMediaItemIndex
            position = player.currentPosition.coerceAtLeast(0)
            val dur = player.duration
            // An unknown duration becomes 0, and every derived value (progress, remaining time,
            // next card) treats 0 as "no duration".
            duration = if (dur > 0 && dur != C.TIME_UNSET) dur else 0L
            isPlaying = player.isPlaying
            // Persist progress every 20 ticks (about 5 s) of playback.
            if (isPlaying && ++tick % 20 == 0) save()
        }
    }
    // Stores the final position and releases the player when the screen leaves composition or the
    // queue yields a new player.
    DisposableEffect(player) { PlayerSaveOnDispose(player, mediaItems, resume, context) }

    // Progress is saved before navigating away, so the position is stored even if disposal happens
    // later.
    BackHandler {
        save()
        onBack()
    }

    // The orientation that the fullscreen button forces is given back when the player leaves.
    DisposableEffect(activity) {
        val orientation = activity?.requestedOrientation
        onDispose { orientation?.let { activity.requestedOrientation = it } }
    }

    // Keyed on orientation, so a rotation first runs the previous onDispose, which shows the bars,
    // and then this body hides them again if the new orientation is landscape. With no Activity,
    // nothing changes.
    DisposableEffect(isLandscape) {
        val window = activity?.window
        if (window != null) {
            val ctrl = WindowCompat.getInsetsController(window, window.decorView)
            if (isLandscape) {
                // Hidden bars can be swiped back in temporarily without leaving immersive mode.
                ctrl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                ctrl.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                ctrl.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        onDispose {
            if (window != null) {
                WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // True means the overlay is drawn: controlsVisible is set and the player is paused or was
    // touched less than 4 s ago. Example: touched at t while playing, it is still shown at t+3.9 s
    // and gone at t+4.1 s. The timer never clears controlsVisible; the time comparison alone hides
    // the overlay.
    val showControls = controlsVisible && (!isPlaying || now - lastInteraction < CONTROLS_AUTOHIDE_MS)
    val currentItem = queue.getOrNull(currentIndex)
    val remaining = (duration - position).coerceAtLeast(0L)
    val nextItem = queue.getOrNull(currentIndex + 1)
    // Example: duration 45:00 and position 43:30 give 90 s remaining, which is under 120 s, so the
    // card shows. A next item and a known duration are required.
    val showNext = nextItem != null && duration > 0 && remaining < NEXT_EPISODE_WINDOW_MS

    Column(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .then(if (isLandscape) Modifier else Modifier.verticalScroll(rememberScrollState())),
    ) {
        Box(
            Modifier
                .then(if (isLandscape) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                .background(Color.Black),
        ) {
            // The factory runs once; the built-in controller is turned off because the Compose
            // overlay replaces it, and fit mode letterboxes the whole frame.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        this.player = player
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            // A tap while the overlay is shown hides it at once; otherwise the tap shows it and
            // restarts the timer. Clickable children inside consume their own taps first.
            Box(Modifier.fillMaxSize().clickable { if (showControls) controlsVisible = false else touch() }) {
                if (showControls) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.35f)),
                    ) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PlayerPill("Назад", Modifier.clickable { save(); onBack() })
                            PlayerPill(
                                if (isLandscape) "Свернуть" else "Во весь экран",
                                Modifier.clickable {
                                    touch()
                                    // Changing the requested orientation causes a configuration
                                    // change, which flips isLandscape and reruns the layout and
                                    // the system-bar effect. The sensor variants still allow both
                                    // rotations within the chosen orientation.
                                    activity?.requestedOrientation = if (isLandscape) {
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                    } else {
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    }
                                },
                            )
                        }
                        Row(
                            Modifier.align(Alignment.Center),
                            horizontalArrangement = Arrangement.spacedBy(if (isLandscape) 48.dp else 36.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(Modifier.clickable { seekBy(-10_000) }) { SeekBadge(10, false) }
                            Box(
                                Modifier.clickable {
                                    // Queries the player directly because the polled isPlaying can
                                    // be up to 250 ms stale.
                                    if (player.isPlaying) player.pause() else player.play()
                                    touch()
                                },
                            ) { PlayPauseButton(isPlaying) }
                            Box(Modifier.clickable { seekBy(30_000) }) { SeekBadge(30, true) }
                        }
                        Column(
                            Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .background(
                                    Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))),
                                )
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The width is recorded on each size change, and taps on the bar seek
                            // to that fraction of the duration. Example: a tap at 25% of a 45:00
                            // item seeks to 675000 ms (11:15).
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .onSizeChanged { barWidth = it }
                                    .detectSeek(duration) { fraction ->
                                        if (duration > 0) player.seekTo((duration * fraction).toLong())
                                        touch()
                                    },
                            ) {
                                // The zero check avoids dividing by zero before the duration is
                                // known.
                                PlayerProgress(if (duration > 0) position.toFloat() / duration else 0f)
                            }
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                                Text(formatPlaybackTime(position), style = CinemaType.timecode, color = CinemaColors.Text100)
                                Text(
                                    "−" + formatPlaybackTime(remaining),
                                    style = CinemaType.timecode,
                                    color = CinemaColors.Text72,
                                )
                            }
                        }
                    }
                }
            }
            // The null check is repeated so nextItem smart-casts inside; the card is lifted to 70
            // dp while the overlay shows so it stays clear of the progress bar and time row.
            if (showNext && nextItem != null) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 12.dp, bottom = if (showControls) 70.dp else 12.dp)
                        .clickable {
                            player.seekToNextMediaItem()
                            touch()
                        },
                ) {
                    NextEpisodeCard(
                        title = nextItem.subtitle,
                        progress = 1f - remaining.toFloat() / NEXT_EPISODE_WINDOW_MS,
                        modifier = Modifier.size(width = 240.dp, height = 84.dp),
                        "Следующая серия",
                    )
                }
            }
        }

        if (!isLandscape) {
            Column(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                if (currentItem != null) {
                    Text(currentItem.title.uppercase(), style = CinemaType.playerTitle.copy(fontSize = 22.sp, lineHeight = 24.sp), color = CinemaColors.Text100)
                    Text(currentItem.subtitle, style = CinemaType.metaLine, color = CinemaColors.Text72, modifier = Modifier.padding(top = 6.dp))
                }
                // The list appears only for more than one item, under a heading taken from the
                // current item's movie title.
                if (queue.size > 1) {
                    SectionTitle(currentItem?.title ?: "", Modifier.padding(top = 20.dp))
                    Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                        queue.forEachIndexed { i, item ->
                            val saved = if (item.trackId >= 0) resume.get(item.trackId) else null
                            QueueRow(i + 1, item, isCurrent = i == currentIndex, resumeMs = saved?.positionMs) {
                                // Jumps to item i at 0 ms, ignoring any stored resume position for
                                // it.
                                player.seekTo(i, 0L)
                                touch()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one queue entry: a numbered thumbnail tinted by the movie, the episode label and a status
 * line, with the row highlighted when current.
 */
@Composable
private fun QueueRow(number: Int, item: PlayItem, isCurrent: Boolean, resumeMs: Long?, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isCurrent) Color.White.copy(alpha = 0.08f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both gradient stops use the movie's hue at different lightness, so all episodes of one
        // movie share a tint.
        Box(
            Modifier
                .size(width = 104.dp, height = 58.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            oklch(0.42f, 0.09f, posterHue(item.movieId)),
                            oklch(0.22f, 0.06f, posterHue(item.movieId)),
                        ),
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The number is zero-padded to two digits: 3 becomes "03" and 12 stays "12".
            Text("%02d".format(number), style = CinemaType.episodeNumber.copy(fontSize = 22.sp, lineHeight = 22.sp), color = Color.White)
        }
        Column(Modifier.weight(1f)) {
            Text("Эпизод $number", style = CinemaType.cardTitle, color = CinemaColors.Text100)
            // Being current takes precedence over a stored position; a stored 0 or a missing
            // position leaves the status empty, and then no text is drawn.
            val status = when {
                isCurrent -> "Сейчас смотрите"
                resumeMs != null && resumeMs > 0L -> "Остановлено на ${formatPlaybackTime(resumeMs)}"
                else -> ""
            }
            if (status.isNotEmpty()) Text(status, style = CinemaType.cardMeta, color = CinemaColors.Accent)
        }
    }
}

/**
 * Only taps are handled, not drags; the x offset is divided by the element width and clamped to
 * 0..1, so a tap at 250 px on a 1000 px bar gives 0.25. The key restarts the detector so that the
 * callback sees current values.
 */
private fun Modifier.detectSeek(key: Any?, onFraction: (Float) -> Unit): Modifier =
    pointerInput(key) { detectTapGestures { offset -> onFraction((offset.x / size.width).coerceIn(0f, 1f)) } }

/**
 * Saves the current item's point to ResumeStore and ProgressSync. Reads position and duration
 * straight from the player rather than from the polled state, so a call made at dispose or on back
 * stores the exact current point. Items with a negative trackId or an unknown duration are skipped.
 */
internal fun playerScreenSave(queue: List<MediaItem>, player: ExoPlayer, resume: ResumeStore, context: Context) {
    val item = queue.getOrNull(player.currentMediaItemIndex)?.localConfiguration?.tag as? PlayItem ?: return
    val dur = player.duration
    if (item.trackId >= 0 && dur > 0 && dur != C.TIME_UNSET) {
        val pos = player.currentPosition.coerceAtLeast(0)
        resume.update(item, pos, dur)
        ProgressSync.report(context, item.trackId, pos, dur)
    }
}
