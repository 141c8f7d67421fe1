package com.cinema.phone

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cinema.phone.data.LoginRequest
import com.cinema.phone.prefs.TvPrefs
import com.cinema.phone.ui.Favorites
import com.cinema.phone.ui.anonymousApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the stub cinema server from stubs/ on a free port for one test, points the app's server
 * setting at it and clears the favourites that the app keeps in memory between tests.
 */
class StubServer(private vararg val args: String) : ExternalResource() {
    private lateinit var process: Process
    lateinit var baseUrl: String
    val context: Context get() = ApplicationProvider.getApplicationContext()

    public override fun before() {
        start("0")
        pointAppAt(baseUrl)
        forgetFavoritesInMemory()
    }

    /** Sets the app's server setting. */
    fun pointAppAt(url: String) {
        context.getSharedPreferences(TvPrefs.NAME, Context.MODE_PRIVATE).edit()
            .putString(TvPrefs.KEY_BASE_URL, url).commit()
    }

    /** Leaves Favorites as a new process has it, before init reads the saved list. */
    fun forgetFavoritesInMemory() {
        for (name in listOf("prefs", "appContext")) {
            Favorites::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        @Suppress("UNCHECKED_CAST")
        (Favorites::class.java.getDeclaredField("_items").apply { isAccessible = true }.get(null) as MutableStateFlow<Any>)
            .value = emptyList<Any>()
    }

    public override fun after() = stop()

    fun stop() {
        process.destroy()
        process.waitFor()
    }

    /** Starts the server again on the port it had. */
    fun restart() = start(baseUrl.trimEnd('/').substringAfterLast(':'))

    private fun start(port: String) {
        process = ProcessBuilder(listOf("python3", "stubs/cinema_server.py", "--port", port) + args)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("stub server did not start")
        baseUrl = line.substringAfter("listening on ").trim()
    }

    /** Logs in through the API and stores the login as the app does. */
    fun login(user: String = "anna", password: String = "kino123"): String = runBlocking {
        val res = anonymousApi(context).login(LoginRequest(user, password))
        TvPrefs(context).saveLogin(res.token, res.user?.username ?: user)
        res.token
    }
}
