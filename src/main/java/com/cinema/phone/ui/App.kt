/*
 * Hosts the phone app's navigation graph and a bottom tab bar in one column, with the bar below
 * the screen area. Screens never touch the controller; they get callbacks that route through
 * openMovie, play and resume. A play request carries its whole queue and start index in the player
 * route. resume first resolves the episode off the UI thread in a coroutine, then calls play, or
 * writes a message into the shared toast state.
 */
package com.cinema.phone.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.ResumeEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 4 вкладки; player/scan/confirm открываются без нижней панели. */
@Composable
fun CinemaPhoneApp() {
    val nav = rememberNavController()
    val back by nav.currentBackStackEntryAsState()
    val route = back?.destination?.route.orEmpty()
    var lastTab by remember { mutableStateOf("home") }
    // lastTab changes only while a tab route is current, so on detail, continue or player the bar
    // keeps marking the tab the user came from; continue, opened from home, leaves home marked.
    if (route == "home" || route == "search" || route == "favorites" || route == "account") lastTab = route
    // Routes compare as their patterns, such as "player/{queue}/{index}", so a prefix check is
    // enough; before the first entry the route is empty and the bar shows.
    val showBottom = !route.startsWith("player") && !route.startsWith("scan") && !route.startsWith("confirm")
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf<String?>(null) }
    // A message that resume wrote shows once as a toast.
    toast.value?.let { message ->
        LaunchedEffect(message) { Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show(); toast.value = null }
    }

    Column(Modifier.fillMaxSize()) {
        NavHost(nav, startDestination = "home", modifier = Modifier.fillMaxSize().weight(1f)) {
            composable("home") {
                HomeScreen(
                    onOpenMovie = { openMovie(nav, it.id) },
                    onOpenContinue = { nav.navigate("continue") },
                    onResume = { resume(scope, ctx, nav, toast, it) },
                )
            }
            composable("search") { SearchScreen(onOpenMovie = { openMovie(nav, it.id) }) }
            composable("favorites") { FavoritesScreen(onOpenMovie = { openMovie(nav, it.id) }) }
            composable("continue") {
                ContinueScreen(onBack = { nav.popBackStack() }, onResume = { resume(scope, ctx, nav, toast, it) })
            }
            composable("detail/{id}") {
                // A missing or non-numeric id leaves this destination blank rather than crashing.
                val id = it.arguments?.getString("id")?.toIntOrNull() ?: return@composable
                DetailScreen(id, onBack = { nav.popBackStack() }, onPlay = { entries, idx -> play(nav, entries, idx) })
            }
            composable("player/{queue}/{index}") {
                // A missing queue argument is decoded from an empty string.
                val queue = decodeQueue(it.arguments?.getString("queue").orEmpty())
                PlayerScreen(
                    queue,
                    startIndex = it.arguments?.getString("index")?.toIntOrNull() ?: 0,
                    onBack = { nav.popBackStack() },
                )
            }
            composable("account") {
                LoginScreen(onBack = { nav.popBackStack() }, onScanQr = { nav.navigate("scan") })
            }
            composable("scan") {
                ScanScreen(
                    onBack = { nav.popBackStack() },
                    onConfirm = { qrId -> nav.navigate("confirm/$qrId") { popUpTo("scan") { inclusive = true } } },
                )
            }
            composable("confirm/{qrId}") {
                val qrId = it.arguments?.getString("qrId").orEmpty()
                // Popping to home, kept on the stack, clears the whole login flow in one step.
                ConfirmScreen(qrId, onDone = { nav.popBackStack("home", inclusive = false) })
            }
        }
        if (showBottom) {
            // Popping to home and reusing a single top entry keeps repeated tab taps from piling
            // up copies; home always stays at the bottom of the stack.
            BottomTabs(current = lastTab) { tab ->
                nav.navigate(tab) { popUpTo("home") { inclusive = false }; launchSingleTop = true }
            }
        }
    }
}

private fun openMovie(nav: NavHostController, id: Int) { nav.navigate("detail/$id") }

private fun play(nav: NavHostController, entries: List<PlayItem>, index: Int) {
    nav.navigate("player/${encodeQueue(entries)}/$index")
}

/** «Продолжить» из плитки: резолвим в очередь и открываем плеер на нужной серии. */
private fun resume(
    scope: CoroutineScope,
    ctx: Context,
    nav: NavHostController,
    toast: MutableState<String?>,
    entry: ResumeEntry,
) {
    // The coroutine is tied to this composition and is cancelled if the app UI leaves it.
    scope.launch(Dispatchers.Main) {
        try {
            // A result pairs the queue with a start index, for example (items, 2) opens the player
            // on the third item; null means the track could not be found.
            val found = queueForTrack(ctx, entry.movieId, entry.trackId)
            if (found == null) toast.value = "Серия недоступна"
            else play(nav, found.first, found.second)
        } catch (ex: Exception) {
            // Any failure in the lookup or navigation becomes a message instead of crashing the
            // coroutine.
            toast.value = describeError(ex)
        }
    }
}
