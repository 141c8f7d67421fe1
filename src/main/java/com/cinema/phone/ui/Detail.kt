/*
 * Renders two Compose screens: a continue-watching list read from ResumeStore, and a detail page
 * for a film or series that loads its data over the network and lets the user pick a season and
 * voice before playback. DetailScreen owns the loading, error and retry state and hands a loaded
 * response to DetailBody. DetailBody derives seasons, voices and episodes from the track list in
 * remember blocks keyed on the current selections, so picking a new season resets the voice and
 * the episode list. Saved playback positions set the first selection and the target of the main
 * button. Every play action goes through playTrack, which turns a track into a queue for onPlay.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.data.TvMovieDetailResponse
import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.data.TvTrack
import com.cinema.phone.data.formatPlaybackTime
import com.cinema.phone.prefs.ResumeStore
import com.cinema.phone.ui.components.CinemaButton
import com.cinema.phone.ui.components.CinemaPill
import com.cinema.phone.ui.components.ContinueCard
import com.cinema.phone.ui.components.EpisodeCard
import com.cinema.phone.ui.components.MetaLine
import com.cinema.phone.ui.components.PosterArt
import com.cinema.phone.ui.components.SectionTitle
import com.cinema.phone.ui.components.posterHue
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType

/** Экран «Продолжить просмотр». */
@Composable
fun ContinueScreen(onBack: () -> Unit, onResume: (ResumeEntry) -> Unit) {
    val context = LocalContext.current
    val version = rememberResumeVersion()
    // The list is read again only when the resume version changes, not on every recomposition; an
    // empty result shows the "all watched" text instead of cards.
    val entries = remember(version) { ResumeStore(context).continueWatching(50) }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(
            "Назад",
            modifier = Modifier.padding(top = 14.dp).clickable(onClick = onBack).padding(vertical = 4.dp),
            color = CinemaColors.Text72,
            style = CinemaType.pill,
        )
        Text(
            "ПРОДОЛЖИТЬ ПРОСМОТР",
            modifier = Modifier.padding(top = 16.dp),
            style = CinemaType.screenTitle.copy(fontSize = 24.sp, lineHeight = 26.sp),
            color = CinemaColors.Text100,
        )
        if (entries.isEmpty()) {
            Text(
                "Вы всё досмотрели.",
                modifier = Modifier.padding(top = 24.dp),
                style = CinemaType.hint,
                color = CinemaColors.Text72,
            )
        } else {
            Column(
                modifier = Modifier.padding(top = 20.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                // Cards are placed in a plain scrolling Column, so every entry is composed at once
                // rather than lazily.
                entries.forEach { entry ->
                    ContinueCard(entry = entry, onClick = { onResume(entry) }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/** Детальная страница фильма или сериала. */
@Composable
fun DetailScreen(
    movieId: Int,
    onBack: () -> Unit,
    onPlay: (items: List<PlayItem>, startIndex: Int) -> Unit,
) {
    val context = LocalContext.current
    val version = rememberResumeVersion()
    // Keying on the resume version builds a fresh store each time saved positions change, and
    // DetailBody receives that new instance.
    val resume = remember(version) { ResumeStore(context) }
    // The favourites list is observed as state, so toggling a favourite recomposes this screen and
    // updates isFavorite through an id match.
    val favorites by Favorites.items.collectAsState()

    var detail by remember { mutableStateOf<TvMovieDetailResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableStateOf(0) }
    // Incrementing retry restarts this effect for the same movieId; detail and error are cleared
    // first, so the spinner branch shows while the request is in flight.
    LaunchedEffect(movieId, retry) {
        error = null; detail = null
        try {
            detail = anonymousApi(context).movieDetail(movieId)
        } catch (e: Exception) {
            // Any exception becomes a readable message; the error branch below takes priority over
            // the loaded and loading states.
            error = describeError(e)
        }
    }

    val d = detail
    val movie = d?.movie
    when {
        error != null -> Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                error ?: "", style = CinemaType.hint, color = CinemaColors.Text82,
            )
            // The retry button only bumps the counter, and the LaunchedEffect above then performs
            // the new request.
            CinemaButton("Повторить", { retry++ }, Modifier.padding(top = 16.dp), false)
            CinemaButton("Назад", onBack, Modifier.padding(top = 8.dp), false)
        }

        // The body is shown only when both the response and its movie are present; a response
        // without a movie stays on the spinner branch.
        d != null && movie != null -> DetailBody(
            movie = movie,
            detail = d,
            resume = resume,
            isFavorite = favorites.any { it.id == movie.id },
            onBack = onBack,
            onPlay = onPlay,
        )

        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = CinemaColors.Accent)
        }
    }
}

@Composable
private fun DetailBody(
    movie: TvMovieSummary,
    detail: TvMovieDetailResponse,
    resume: ResumeStore,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onPlay: (items: List<PlayItem>, startIndex: Int) -> Unit,
) {
    val tracks = detail.tracks
    // Maps track id to its saved resume entry, keeping only tracks that have one; it is recomputed
    // when the track list or the store (new for each change to saved positions) changes.
    val trackResume = remember(tracks, resume) {
        tracks.mapNotNull { t -> resume.get(t.id)?.let { t.id to it } }.toMap()
    }
    // The first track in list order that has a saved position and a non-blank URL; it sets the
    // starting season and voice and overrides the main button's target.
    val resumedTrack = tracks.firstOrNull { it.id in trackResume && !it.videoUrl.isNullOrBlank() }

    val seasons = remember(tracks) { tracks.mapNotNull { it.season }.distinct().sorted() }
    // The starting season is the resumed track's season, otherwise the lowest season, otherwise 0.
    // For example, seasons [1, 2] with a resume in season 2 start at 2, and a film with no seasons
    // uses 0, which the filters below match against tracks whose season is null.
    var season by remember(tracks) { mutableStateOf(resumedTrack?.season ?: seasons.firstOrNull() ?: 0) }
    // Lists the distinct voices of playable tracks in the current season, in first-seen order; a
    // missing translation counts as an empty-string voice.
    val voices = remember(tracks, season) {
        tracks.filter { (it.season ?: 0) == season && !it.videoUrl.isNullOrBlank() }
            .map { it.translation ?: "" }.distinct()
    }
    // Because season is a key, choosing another season resets the voice. The resumed track's voice
    // is kept only if this season offers it; otherwise the first voice is used, or an empty string
    // when there are none.
    var voice by remember(tracks, season) {
        mutableStateOf(resumedTrack?.translation?.takeIf { it in voices } ?: voices.firstOrNull() ?: "")
    }
    // Tracks without an episode number sort as episode 0, ahead of episode 1.
    val episodes = remember(tracks, season, voice) { episodesOf(tracks, season, voice) }
    // Трек фильма для выбранной озвучки.
    val movieTrack = remember(tracks, voice) {
        // Season is ignored here, so a film takes the first playable track with the chosen voice
        // in list order.
        tracks.firstOrNull { (it.translation ?: "") == voice && !it.videoUrl.isNullOrBlank() }
    }
    // A resumed track wins over the user's selection, except a film's in another voice than the
    // chosen one. For example, with a saved position on S01E03 in voice A, the main button still
    // plays that episode after the user switches to voice B. Otherwise a series plays its first
    // listed episode and a film plays movieTrack.
    val playTrack = resumedTrack?.takeIf { movie.series || (it.translation ?: "") == voice }
        ?: if (movie.series) episodes.firstOrNull() else movieTrack
    // This is non-null whenever playTrack is resumedTrack, because that track was chosen from the
    // keys of trackResume.
    val playResume = playTrack?.let { trackResume[it.id] }

    // The hue comes from the movie id and is passed to every EpisodeCard, so cards for one title
    // share a colour.
    val hue = posterHue(movie.id)
    val scroll = rememberScrollState()

    Column(Modifier.fillMaxSize().verticalScroll(scroll)) {
        // Шапка: постер с градиентом, кнопкой «Назад» и заголовком.
        Box(Modifier.fillMaxWidth().height(460.dp), contentAlignment = Alignment.TopStart) {
            PosterArt(movie.posterUrl, movie.title, movie.year, movie.id, Modifier.fillMaxSize(), true)
            // The gradient overlay sits over the poster, darkening the top behind "Назад" and
            // fading at the bottom into the screen background so the title stays readable.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to Color(0x800B0E14),
                        0.25f to Color.Transparent,
                        0.65f to Color(0x990B0E14),
                        1f to CinemaColors.Background,
                    )
                )
            )
            // It is declared after the overlay, so it draws above the gradient within the Box.
            Text(
                "Назад",
                modifier = Modifier.padding(start = 16.dp, top = 14.dp).clickable(onClick = onBack)
                    .padding(vertical = 4.dp),
                color = CinemaColors.Text82,
                style = CinemaType.pill,
            )

            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    movie.title.uppercase(),
                    style = CinemaType.heroTitle.copy(fontSize = 32.sp, lineHeight = 33.sp),
                    color = CinemaColors.Text100, maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Null parts are dropped. The season count appears only for a series with at least
                // one known season, e.g. "Сериал · 2015 · genre · 3 сезон(а)".
                MetaLine(
                    listOfNotNull(
                        if (movie.series) "Сериал" else "Фильм",
                        movie.year?.toString(), movie.genre,
                        if (movie.series) "${seasons.size} сезон(а)".takeIf { seasons.isNotEmpty() } else null,
                    )
                )
            }
        }

        // Действия: продолжить / смотреть, трейлер, избранное.
        Column(
            Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The main button appears only when there is a playable track; the hint line is shown
            // only when that track has a saved position.
            if (playTrack != null) {
                val line = playResume?.let { "Остановлено на ${formatPlaybackTime(it.positionMs)}" }
                CinemaButton(
                    label = if (playResume != null) "Продолжить · ${episodeCode(playResume.title)}" else "Смотреть",
                    onClick = { playTrack(onPlay, playTrack, tracks, movie) },
                    modifier = Modifier.fillMaxWidth(), sub = line,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // A blank trailer URL counts as absent and hides the button.
                val trailer = detail.trailerUrl?.takeIf { it.isNotBlank() }
                if (trailer != null) {
                    // The trailer plays as a one-item queue starting at index 0, with trackId -1
                    // because it is not one of the title's tracks.
                    CinemaButton(
                        "Трейлер",
                        onClick = {
                            onPlay(
                                listOf(
                                    PlayItem(
                                        trackId = -1, movieId = movie.id, title = movie.title,
                                        posterUrl = movie.posterUrl, subtitle = "${movie.title} — трейлер",
                                        videoUrl = trailer,
                                    )
                                ),
                                0,
                            )
                        },
                        modifier = Modifier.weight(1f),
                        false,
                    )
                }
                // Both buttons share the row by weight, so without a trailer the favourites button
                // takes the full width.
                CinemaButton(
                    if (isFavorite) "В избранном" else "В избранное",
                    onClick = { Favorites.toggle(movie) },
                    modifier = Modifier.weight(1f),
                    false,
                )
            }
            movie.description?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    style = CinemaType.description.copy(fontSize = 14.sp, lineHeight = 21.sp),
                    color = CinemaColors.Text82,
                )
            }
        }

        if (movie.series) {
            SectionTitle("Эпизоды", Modifier.padding(start = 16.dp, top = 30.dp))
            LazyRow(
                modifier = Modifier.padding(top = 12.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Tapping a season chip only sets season; the remember keys then recompute voices,
                // voice and episodes.
                items(seasons) { s ->
                    CinemaPill("$s сезон", onClick = { season = s }, Modifier.height(48.dp), s == season)
                }
            }
        } else {
            SectionTitle("Озвучка", Modifier.padding(start = 16.dp, top = 30.dp))
        }

        LazyRow(
            modifier = Modifier.padding(top = 12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // This voice row is shared by films and series; an empty-string voice shows as a chip
            // with no label.
            items(voices) { v ->
                CinemaPill(v, onClick = { voice = v }, Modifier.height(48.dp), v == voice)
            }
        }

        if (movie.series) {
            Column(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp)) {
                // Episodes form a two-column grid, e.g. 5 episodes give rows of 2, 2 and 1.
                episodes.chunked(2).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { ep ->
                            EpisodeCard(
                                track = ep, hue = hue, resume = trackResume[ep.id],
                                onClick = { playTrack(onPlay, ep, tracks, movie) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // A lone card in the last row gets a weighted spacer beside it, so it
                        // keeps half the width instead of stretching.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        } else {
            Text(
                "Выбранная озвучка запустится по кнопке «Смотреть».",
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
                style = CinemaType.hint.copy(fontSize = 13.sp, lineHeight = 18.sp),
                color = CinemaColors.Text55,
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** Строит плейлист от выбранного трека и запускает плеер. */
private fun playTrack(
    onPlay: (List<PlayItem>, Int) -> Unit,
    track: TvTrack,
    movieTracks: List<TvTrack>,
    movie: TvMovieSummary,
) {
    // The queue is built from all of the title's tracks, not only the filtered episodes;
    // buildQueue also returns the start index within that queue.
    val (items, idx) = buildQueue(movieTracks, track, movie)
    // If the queue is empty, nothing is launched.
    if (items.isNotEmpty()) onPlay(items, idx)
}

/** Код серии вида "S02E05" из заголовка или пустая строка. */
private fun episodeCode(title: String): String {
    // Only the first match is used, and the digits are kept exactly as written: "x S2E05 y" gives
    // "S2E05". A title without the pattern gives "".
    val m = Regex("S(\\d+)E(\\d+)").find(title) ?: return ""
    return "S${m.groupValues[1]}E${m.groupValues[2]}"
}

/** The season and voice selections that SeasonItem and VoiceItem read and set. */
internal fun detailBodySeason(seasonState: MutableState<Int>): Int = seasonState.value

internal fun detailBodySetSeason(seasonState: MutableState<Int>, season: Int) { seasonState.value = season }

internal fun detailBodyVoice(voiceState: MutableState<String?>): String? = voiceState.value

internal fun setDetailBodyVoice(voiceState: MutableState<String?>, voice: String) { voiceState.value = voice }
