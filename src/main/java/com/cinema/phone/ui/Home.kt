/*
 * Builds the home screen by loading the movie catalogue through an anonymous API client and then
 * showing an error with a retry button, a spinner, or a scrolling page. The page stacks three
 * parts: a hero carousel over up to five of the newest titles that have posters, a
 * continue-watching shelf read from ResumeStore, and poster rows split by year and by the series
 * flag. HomeScreen owns the loading state and the retry counter, Hero keeps its own slide index,
 * and PosterRow only lays out the list it is given. All navigation leaves through the three
 * callbacks passed to HomeScreen.
 */
package com.cinema.phone.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.prefs.ResumeStore
import com.cinema.phone.ui.components.CinemaButton
import com.cinema.phone.ui.components.ContinueCard
import com.cinema.phone.ui.components.MetaLine
import com.cinema.phone.ui.components.PosterArt
import com.cinema.phone.ui.components.SectionTitle
import com.cinema.phone.ui.components.Wordmark
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType
import kotlinx.coroutines.delay

/** Home destination: hero carousel, continue-watching shelf, poster rows. */
@Composable
fun HomeScreen(onOpenMovie: (TvMovieSummary) -> Unit, onOpenContinue: () -> Unit, onResume: (ResumeEntry) -> Unit) {
    val context = LocalContext.current
    // The continue-watching list is cached under this version, so it is read from ResumeStore
    // again only when the version value changes.
    val resumeVersion = rememberResumeVersion()
    val continueWatching = remember(resumeVersion) { ResumeStore(context).continueWatching() }
    // A null value means the catalogue has not loaded yet, which is the state that selects the
    // spinner branch below.
    var movies by remember { mutableStateOf<List<TvMovieSummary>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incrementing this counter is the only way to restart the load effect, because the effect is
    // keyed on it; the retry button does this.
    var refreshKey by remember { mutableIntStateOf(0) }

    LaunchedEffect(refreshKey) {
        // The error is cleared before the request starts. After a failed first load, movies is
        // still null, so the spinner shows while the retry runs.
        error = null
        try {
            // Any exception from the request or from reading its result lands in the catch, so a
            // failure never leaves this effect unhandled.
            movies = anonymousApi(context).listMovies(includeAdult = true).movies
        } catch (e: Exception) {
            error = describeError(e)
        }
    }

    // Local copies so the branches below can smart-cast.
    val currentMovies = movies
    val currentError = error

    // The error check comes first, so a failure is shown even though movies is also null at that
    // point.
    when {
        currentError != null -> Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(currentError, style = CinemaType.hint, color = CinemaColors.Text82)
            // The retry button changes the key of the LaunchedEffect above, which runs the load
            // again.
            CinemaButton("Повторить", onClick = { refreshKey++ }, modifier = Modifier.padding(top = 16.dp), false)
        }
        currentMovies == null -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(color = CinemaColors.Accent) }
        else -> {
            // Keeps only titles with a non-blank poster URL, puts the newest first with a missing
            // year counted as 0, and takes five. For example, years 2019, null and 2023 come out
            // as 2023, 2019, then the undated title.
            val heroFeatured = remember(currentMovies) {
                currentMovies.filter { !it.posterUrl.isNullOrBlank() }
                    .sortedByDescending { it.year ?: 0 }.take(5)
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // If no title has a poster, the whole hero is skipped and the page starts with the
                // next section.
                if (heroFeatured.isNotEmpty()) {
                    Hero(heroFeatured, onOpenMovie)
                }
                // The shelf and its header appear only when ResumeStore returned at least one
                // entry.
                if (continueWatching.isNotEmpty()) {
                    // Section header: title on the left, "Все" link on the right that opens
                    // the full list.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 30.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SectionTitle("Продолжить просмотр", Modifier.weight(1f))
                        Text(
                            "Все",
                            modifier = Modifier.clickable { onOpenContinue() }.padding(4.dp),
                            style = CinemaType.pill,
                            color = CinemaColors.Text72,
                        )
                    }
                    // Items are keyed by movieId, so each entry on the shelf needs a distinct
                    // movieId.
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // At most 10 entries on the shelf.
                        items(continueWatching.take(10), key = { it.movieId }) { entry ->
                            ContinueCard(entry = entry, onClick = { onResume(entry) })
                        }
                    }
                }
                // "Новинки": titles from 2021 on, newest first.
                PosterRow("Новинки", currentMovies
                    .filter { (it.year ?: 0) >= 2021 }
                    .sortedByDescending { it.year ?: 0 }, onOpenMovie)
                // Every title goes to exactly one of these two rows according to its series flag,
                // so together they cover the full catalogue, each capped at 20 cards.
                PosterRow("Сериалы", currentMovies.filter { it.series }, onOpenMovie)
                PosterRow("Фильмы", currentMovies.filter { !it.series }, onOpenMovie)
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

// Poster row: section title above an edge-to-edge horizontal list of cards.
@Composable
private fun PosterRow(title: String, items: List<TvMovieSummary>, onOpenMovie: (TvMovieSummary) -> Unit) {
    // An empty list produces nothing at all, not even the title or the top padding, so a category
    // with no titles leaves no gap.
    if (items.isEmpty()) return
    Column(Modifier.padding(top = 30.dp)) {
        SectionTitle(title, Modifier.padding(horizontal = 16.dp))
        // Cards are keyed by id, so the same id must not appear twice in one row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // At most 20 cards per row.
            items(items.take(20), key = { it.id }) { movie ->
                PosterOnlyCard(movie, 112) { onOpenMovie(movie) }
            }
        }
    }
}

/**
 * Each hero slide stays on screen for this many milliseconds before the carousel advances.
 */
private const val HERO_SLIDE_MS = 8_000L
private val HeroHeight = 520.dp

// Hero: full-bleed art with a gradient scrim, bottom-left title, meta, description and
// two CTAs, and a carousel over the featured movies.
@Composable
private fun Hero(featured: List<TvMovieSummary>, onOpenMovie: (TvMovieSummary) -> Unit) {
    // The slide index lives only in this composable; HomeScreen does not read it.
    var index by remember { mutableIntStateOf(0) }
    // Auto-advance; restarts whenever a slide is shown or picked (dot tap), so a
    // manual selection gets its full interval.
    LaunchedEffect(index, featured.size) {
        delay(HERO_SLIDE_MS)
        // The index wraps around with a modulo, so with five slides index 4 moves to 0. Hero is
        // only called with a non-empty list, so the divisor is never zero.
        index = (index + 1) % featured.size
    }
    // The index is clamped to the current list, so if the featured list gets shorter the last
    // slide is shown instead of reading past the end.
    val movie = featured[index.coerceIn(0, featured.lastIndex)]
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HeroHeight)
            .background(CinemaColors.Background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Tapping anywhere on the artwork opens the same movie as the two buttons below.
        PosterArt(
            url = movie.posterUrl,
            title = movie.title,
            year = movie.year,
            id = movie.id,
            modifier = Modifier.fillMaxSize().clickable { onOpenMovie(movie) },
            bare = true,
        )
        // Top shade under the wordmark, clear middle, and a fade into the page
        // background at the bottom for the text.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x8C0B0E14),
                        0.22f to Color.Transparent,
                        0.4f to Color.Transparent,
                        0.72f to Color(0xD90B0E14),
                        1f to CinemaColors.Background,
                    )
                ),
        )
        // The wordmark is drawn after the gradient, so the top shade sits behind it and not over
        // it.
        Wordmark(Modifier.padding(start = 16.dp, top = 14.dp))
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The title is uppercased and limited to two lines, so a long title cannot push the
            // buttons down.
            Text(
                movie.title.uppercase(),
                style = CinemaType.heroTitle.copy(fontSize = 32.sp, lineHeight = 33.sp),
                color = CinemaColors.Text100,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Null year and genre are dropped. For example, a series with no year and genre
            // "Drama" shows only "Сериал" and "Drama".
            MetaLine(listOfNotNull(
                if (movie.series) "Сериал" else "Фильм",
                movie.year?.toString(),
                movie.genre,
            ))
            // The description is copied to a local value so the null check smart-casts. A missing
            // or blank description removes the line completely.
            val description = movie.description
            if (!description.isNullOrBlank()) {
                Text(
                    description,
                    style = CinemaType.description.copy(fontSize = 14.sp, lineHeight = 20.sp),
                    color = CinemaColors.Text82,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons call onOpenMovie with the same movie, so "Смотреть" and "Подробнее"
                // lead to the same destination.
                CinemaButton("Смотреть", onClick = { onOpenMovie(movie) })
                CinemaButton("Подробнее", onClick = { onOpenMovie(movie) }, modifier = Modifier, false)
                Spacer(Modifier.weight(1f))
                // Carousel dots: the active dot is a wide pill, tapping a dot selects it.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // There is one dot per featured movie, so the number of dots follows the
                    // length of the list, which is at most five.
                    for (i in featured.indices) {
                        // Each dot animates its width over 200 ms, between 22 dp when it is the
                        // current slide and 6 dp otherwise, so the pill moves smoothly as the
                        // index changes.
                        val width by animateDpAsState(
                            targetValue = if (i == index) 22.dp else 6.dp,
                            animationSpec = tween(durationMillis = 200),
                            label = "dot",
                        )
                        // Tapping a dot sets the index, which also restarts the auto-advance timer
                        // because the effect is keyed on the index.
                        Box(
                            Modifier
                                .height(6.dp)
                                .width(width)
                                .clip(RoundedCornerShape(3.dp))
                                .background(if (i == index) Color.White else Color.White.copy(alpha = 0.35f))
                                .clickable { index = i }
                        )
                    }
                }
            }
        }
    }
}
