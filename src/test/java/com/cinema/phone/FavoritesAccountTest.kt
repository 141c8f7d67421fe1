/*
 * Runs favourites and account flows through the UI, through the Favorites object and through a
 * separate ApiClient that reads the server state. Checks wait through see and until, which poll
 * for up to 15 s, because server calls finish after the UI has changed. The third test puts a
 * small forwarding HTTP server between the app and the stub. That server holds the catalogue
 * request open, so toggles can land in the middle of a sync.
 */
package com.cinema.phone

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.cinema.phone.data.ApiClient
import com.cinema.phone.data.LoginRequest
import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.prefs.TvPrefs
import com.cinema.phone.ui.Favorites
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class FavoritesAccountTest {
    private val stub = StubServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * A client that talks straight to the stub, bypassing the app, with the given bearer token;
     * null gives an anonymous client.
     */
    private fun api(token: String?) = ApiClient.create(stub.baseUrl, null, token)
    /**
     * Returns the id list on success, the HTTP status as an Int on HttpException, or the throwable
     * itself, so a wait can compare against 401 or a list; e.g. after logout the old token yields
     * 401.
     */
    private fun serverIds(token: String): Any =
        runBlocking { runCatching { api(token).favorites().movieIds }.getOrElse { (it as? HttpException)?.code() ?: it } }
    private fun until(cond: () -> Boolean) = compose.waitUntil(15_000, cond)
    /**
     * Takes the first matching node; performScrollTo throws for nodes outside a scrollable parent,
     * so its failure is swallowed before the click.
     */
    private fun tap(text: String) =
        compose.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    private fun see(text: String, part: Boolean = false) = compose.waitUntilText(text, part)

    /** Passes requests on to the stub server; a catalogue request first waits for release. */
    private fun gateCatalogue(reached: CountDownLatch, release: CountDownLatch) =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool gives each exchange its own thread, so a handler blocked on release
            // does not stall the other requests passing through.
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                if (ex.requestURI.path == "/api/movies") { reached.countDown(); release.await() }
                // Forwards the same path and query to the stub with the method and Authorization
                // header, then copies back the status and full body.
                val conn = URL(stub.baseUrl.trimEnd('/') + ex.requestURI).openConnection() as HttpURLConnection
                conn.requestMethod = ex.requestMethod
                ex.requestHeaders.getFirst("Authorization")?.let { conn.setRequestProperty("Authorization", it) }
                val body = conn.inputStream.use { it.readBytes() }
                ex.sendResponseHeaders(conn.responseCode, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }

    /** The Detail toggle lists a title on the Favourites tab, it outlives a restart, and toggling off shows the hint. */
    @Test
    fun favouriteToggleListsTitleAndSurvivesRestart() {
        see("Новинки")
        tap("Поиск")
        see("Последний рейс")
        tap("Последний рейс")
        see("В избранное")
        tap("В избранное")
        see("В избранном")
        tap("Избранное")
        see("1 в избранном")
        see("Последний рейс")

        // The stub's in-memory favourites are dropped and the activity recreated, so the «1 в
        // избранном» seen next has to come from state the app kept.
        stub.forgetFavoritesInMemory()
        compose.activityRule.scenario.recreate()
        tap("Избранное")
        see("1 в избранном")
        tap("Последний рейс")
        see("В избранном")
        tap("В избранном")
        see("В избранное")
        tap("Избранное")
        see("0 в избранном")
        see("Здесь появятся фильмы и сериалы", part = true)
    }

    /** Login form errors, login with sync of the server's favourites, logout clears them and ends the token. */
    @Test
    fun loginAndLogout() {
        // Before the UI opens, anna gets movie 4 on the server through the API, so the later UI
        // login has to pull it in and show «Смех и грех».
        runBlocking { api(api(null).login(LoginRequest("anna", "kino123")).token).addFavorite(4) }
        see("Новинки")
        compose.onNodeWithText("Аккаунт", useUnmergedTree = true).performClick()
        see("Статус входа: не выполнен")
        // An empty form and a wrong password must each give their own error before the correct
        // password logs in.
        tap("Войти")
        see("Введите логин и пароль")
        compose.onNodeWithText("Логин").performTextInput("anna")
        compose.onNodeWithText("Пароль").performTextInput("wrong")
        tap("Войти")
        see("Неверный логин или пароль, либо сессия истекла")
        compose.onNodeWithText("Пароль").performTextReplacement("kino123")
        tap("Войти")
        see("Статус входа: вход выполнен, anna")
        // The token is read right after login so that, after logout, the test can confirm the
        // server rejects it.
        val token = TvPrefs(stub.context).token()
        tap("Избранное")
        see("1 в избранном")
        see("Смех и грех")

        compose.onNodeWithText("Аккаунт", useUnmergedTree = true).performClick()
        tap("Выйти")
        see("Статус входа: не выполнен")
        compose.onNodeWithText("Логин").assertExists()
        // After logout the stored token is the empty string, and the old token gets 401 from the
        // server.
        assertEquals("", TvPrefs(stub.context).token())
        until { serverIds(token) == 401 }
        tap("Избранное")
        see("0 в избранном")
    }

    /** Toggles follow to the server, login joins both lists, toggles made during a sync stand, a 401 drops the stored login. */
    @Test
    fun serverFollowsUnionAndUnauthorized() {
        see("Новинки")
        val prefs = TvPrefs(stub.context)
        val film = TvMovieSummary(2, "Последний рейс")
        // Movie 5 is toggled before any login, so it exists only locally until the login sync
        // merges it into the server's list.
        Favorites.toggle(TvMovieSummary(5, "Звёздный путь домой"))
        var token = stub.login()
        // After login a toggle reaches the server; until polls because the push runs in the
        // background.
        Favorites.toggle(film)
        until { serverIds(token) == listOf(2) }
        Favorites.toggle(film)
        until { serverIds(token) == emptyList<Int>() }

        // Movie 8 is on the server only; the sync must give the union {5, 8} on both sides and
        // fill in the catalogue title and year of 8.
        runBlocking { api(token).addFavorite(8) }
        Favorites.syncInBackground()
        until { Favorites.items.value.map { it.id }.toSet() == setOf(5, 8) }
        until { (serverIds(token) as List<*>).toSet() == setOf(5, 8) }
        val mirage = Favorites.items.value.first { it.id == 8 }
        assertEquals("Мираж" to 2024, mirage.title to mirage.year)

        // Toggles made while a sync waits on the catalogue stand: the added title stays, the removed one stays gone.
        runBlocking { api(token).addFavorite(3) }
        val reached = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The app is pointed at the gate, so the next sync stops at the catalogue request until
        // release; the stub already has 3 at this point.
        val gate = gateCatalogue(reached, release)
        stub.pointAppAt("http://127.0.0.1:${gate.address.port}/")
        Favorites.syncInBackground()
        assertTrue(reached.await(15, TimeUnit.SECONDS))
        // During the sync 2 is added and 5 removed, so the expected result is {2, 3, 8}: 3 comes
        // from the server, 8 stays, 2 is kept and 5 does not come back.
        Favorites.toggle(film)
        Favorites.toggle(TvMovieSummary(5, "Звёздный путь домой"))
        release.countDown()
        until { Favorites.items.value.map { it.id }.toSet() == setOf(2, 3, 8) }
        gate.stop(0)
        stub.pointAppAt(stub.baseUrl)

        // The token is ended on the server behind the app's back; the next toggle's request gets
        // 401, and the app must clear its stored token. A second login then checks the same for a
        // background sync.
        runBlocking { api(token).logout() }
        Favorites.toggle(film)
        until { prefs.token().isEmpty() }
        token = stub.login()
        runBlocking { api(token).logout() }
        Favorites.syncInBackground()
        until { prefs.token().isEmpty() }
    }
}
