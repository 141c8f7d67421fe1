/*
 * Favorites keeps the saved titles, below.
 * FavoritesScreen renders the favorites screen. It reads the current favorites list as Compose state, shows a
 * title and a count line, and then either an empty-state hint or a poster grid. The grid hands any
 * tapped movie back to the caller through onOpenMovie.
 */
package com.cinema.phone.ui

import android.content.Context
import android.content.SharedPreferences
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
import com.cinema.phone.prefs.TvPrefs
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * "My list" — flat local cache of movies the user has saved. Works
 * without a login (just a locally-persisted list), and when the user IS
 * logged in it mirrors changes to the server fire-and-forget.
 *
 * The cache stores full TvMovieSummary payloads so the user can browse
 * their favourites offline without any network round-trip.
 */
object Favorites {
    private const val KEY = "items"
    /**
     * prefs doubles as the init guard: it stays null until init runs, and while it is null save
     * and load do nothing, so toggles made before init change only the in-memory list.
     */
    private var prefs: SharedPreferences? = null
    private var appContext: Context? = null
    private val _items = MutableStateFlow<List<TvMovieSummary>>(emptyList())
    val items: StateFlow<List<TvMovieSummary>> = _items.asStateFlow()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later toggles and syncs
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        // Later init calls return here, so the list is read from disk only once per process.
        if (prefs != null) return
        appContext = context.applicationContext
        prefs = context.applicationContext.getSharedPreferences("cinema_favorites", Context.MODE_PRIVATE)
        _items.value = load()
    }

    fun isFavorite(id: Int): Boolean = _items.value.any { it.id == id }

    /** Toggle a movie in the list. Optimistic local mutation first, then
     *  a fire-and-forget add/remove call so the server copy (when logged in)
     *  catches up. Returns true when the movie is now favourited. */
    fun toggle(movie: TvMovieSummary): Boolean {
        val current = _items.value
        // Presence is decided by id alone, so a second toggle with a different payload for the
        // same id still removes the stored entry.
        val nowFavorite = current.none { it.id == movie.id }
        _items.value = if (nowFavorite) current + movie
            else current.filterNot { it.id == movie.id }
        save()
        // Without init there is no context, so the change stays local and no server call is made.
        val ctx = appContext ?: return nowFavorite
        scope.launch {
            if (!isLoggedIn(ctx)) return@launch
            val api = apiFor(ctx)
            try {
                if (nowFavorite) api.addFavorite(movie.id)
                else api.removeFavorite(movie.id)
            } catch (e: Exception) {
                // A failed server call does not roll back the local change; the optimistic state
                // stands and only the authorization check runs.
                TvPrefs(ctx).forgetIfUnauthorized(e)
            }
        }
        return nowFavorite
    }

    /**
     * Reconcile the local cache with the server. No-op when logged out.
     *
     * Strategy: union by ID — keep everything either side has; metadata
     * for ids only the server knows is looked up in the catalog
     * (best-effort) so the user sees a meaningful title.
     */
    fun syncInBackground() {
        // runCatching swallows any failure, including one from the catalog fetch, so a failed sync
        // leaves the list as it was.
        scope.launch { runCatching { sync() } }
    }

    private suspend fun sync() {
        val ctx = appContext ?: return
        if (!isLoggedIn(ctx)) return
        val api = apiFor(ctx)
        val serverIds = try {
            api.favorites().movieIds.toSet()
        } catch (e: Exception) {
            TvPrefs(ctx).forgetIfUnauthorized(e)
            return
        }
        val localIds = _items.value.map { it.id }.toSet()

        // Push ids the server doesn't have yet so other devices see
        // them. Best-effort; per-id errors are swallowed.
        for (id in (localIds - serverIds)) {
            runCatching { api.addFavorite(id) }
        }

        // Pull metadata for any server-known ids the phone hasn't seen.
        val missing = serverIds - localIds
        // Example: local ids {1,2} and server ids {2,3}. Id 1 was pushed above and id 3 is
        // missing, so the catalog is fetched to find it.
        val freshCatalog = if (missing.isEmpty()) emptyList() else {
            // The public catalog needs no auth.
            anonymousApi(ctx).listMovies(includeAdult = false).movies
        }
        val byId = freshCatalog.associateBy { it.id }
        val localById = _items.value.associateBy { it.id }
        // Server ids come first in the union, so the example yields 2, 3, 1. Local payloads win
        // over catalog ones, and an id found in neither is dropped. The local side is the list as
        // it stands now, so an id toggled during the calls above keeps its new state.
        _items.value = (serverIds - (localIds - localById.keys) + localById.keys).mapNotNull { id ->
            localById[id] ?: byId[id]
        }
        save()
    }

    fun clear() {
        _items.value = emptyList()
        save()
    }

    private fun save() {
        // The whole list is re-serialised on every change, and apply writes it asynchronously.
        prefs?.edit()?.putString(KEY, gson.toJson(_items.value))?.apply()
    }

    private fun load(): List<TvMovieSummary> {
        // With no saved value the list is empty, and corrupt JSON also falls back to an empty list
        // below.
        val json = prefs?.getString(KEY, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<TvMovieSummary>>() {}.type
            gson.fromJson<List<TvMovieSummary>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}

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
