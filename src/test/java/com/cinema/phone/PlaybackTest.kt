/*
 * Drives the player by hand under Robolectric, stepping two clocks together: the main looper that
 * ExoPlayer runs on and the compose clock that times the UI's polling. tick does both and brings
 * back the overlay, which hides on wall-clock time. The UI tests then check the shown time, the
 * controls, the episode switching and what leaving saves, reports and releases. PlaybackRulesTest
 * checks the pure helpers: queue building, queue encoding, the continue-watching list and time
 * formatting.
 */
package com.cinema.phone

import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.cinema.phone.data.PlayItem
import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.data.TvTrack
import com.cinema.phone.data.formatPlaybackTime
import com.cinema.phone.prefs.ResumeStore
import com.cinema.phone.ui.buildQueue
import com.cinema.phone.ui.decodeQueue
import com.cinema.phone.ui.encodeQueue
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val stub = StubServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Checks without asserting, so waits and loops can poll it.
     */
    private fun has(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun has(text: String) = has(hasText(text))
    private fun assertShown(vararg m: SemanticsMatcher) = m.forEach { assertTrue(it.description, has(it)) }
    /**
     * ExoPlayer names its playback thread «ExoPlayer:Playback»; counting the live ones shows
     * whether players were made and later released.
     */
    private fun playbackThreads() = Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" && it.isAlive }

    /**
     * Reaches a title through Search; «В избранное» marks its page as loaded.
     */
    private fun open(query: String, title: String) {
        compose.onNodeWithText("Поиск").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.waitUntilText(title)
        compose.onNodeWithText(title).performClick()
        compose.waitUntilText("В избранное")
    }

    /** Brings back the player overlay, which hides 4 s (wall clock) after the last touch. */
    private fun show() {
        // The «+30» badge is only there while the overlay shows, so its absence triggers one tap
        // near the top centre.
        if (!has("+30")) compose.onRoot().performTouchInput { click(Offset(width / 2f, 8f)) }
    }

    /** One poll of the player: ExoPlayer's clock (main looper) and the poll's delay (compose clock). */
    private fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        compose.mainClock.advanceTimeBy(250)
        show()
    }

    private fun tickUntil(m: SemanticsMatcher) {
        // At most 200 ticks of 250 ms, i.e. 50 s of simulated playback, before the test fails
        // naming the matcher.
        repeat(200) { if (has(m)) return; tick() }
        throw AssertionError("not shown: $m")
    }

    /** Clicks through the semantics action: the overlay may hide mid-gesture, and the next-episode card covers its centre in portrait. */
    private fun control(m: SemanticsMatcher) {
        show()
        compose.onNode(m).performSemanticsAction(SemanticsActions.OnClick)
        // One tick after the action lets the player apply it and the UI show the result.
        tick()
    }

    private fun leave() {
        show()
        compose.onNodeWithText("Назад").performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Matches a node holding both the episode label and «Сейчас смотрите», i.e. the episode
     * currently playing.
     */
    private fun current(episode: Int) = hasText("Эпизод $episode") and hasText("Сейчас смотрите")

    /** Series page with seasons, voices and episodes; film page with voices; the trailer plays. */
    @Test
    fun titlePageShowsSeasonsVoicesEpisodesAndTrailer() {
        open("Тёмный", "Тёмный лес")
        listOf("1 сезон", "2 сезон", "Дубляж", "LostFilm", "Эпизод 1", "Эпизод 3").forEach { assertShown(hasText(it)) }
        compose.onNodeWithText("Эпизод 1").performScrollTo()
        compose.onNodeWithText("2 сезон").performClick()
        // Choosing season 2 must drop the LostFilm voice; season 2 offers episode 3 but no episode
        // 4.
        compose.waitUntil(5_000) { !has("LostFilm") }
        assertShown(hasText("Эпизод 3"))
        assertTrue(!has("Эпизод 4"))
        compose.onNodeWithText("Назад").performScrollTo().performClick()
        open("Последний", "Последний рейс")
        listOf("Дубляж", "Оригинал", "Смотреть").forEach { assertShown(hasText(it)) }
        // A position saved while the page is shown reaches its main button; another voice plays from the start.
        ResumeStore(stub.context).update(PlayItem(201, 2, "Последний рейс", null, "Последний рейс", ""), 5_000, 30_000)
        // 5 000 ms is shown as 0:05 on the main button; a different voice must then show plain
        // «Смотреть».
        compose.waitUntilText("Остановлено на 0:05")
        compose.onNodeWithText("Выбранная озвучка", substring = true).performScrollTo()
        compose.onNodeWithText("Оригинал").performClick()
        compose.waitUntil(5_000) { has("Смотреть") && !has("Остановлено на 0:05") }
        compose.onNodeWithText("Трейлер").performScrollTo().performClick()
        compose.waitUntilText("Последний рейс — трейлер")
    }

    /** An episode plays with time, seek, pause, next card and list; leaving saves, reports and releases. */
    @Test
    fun playerPlaysSeeksSwitchesEpisodesAndSavesOnLeaving() {
        // A login is needed so that the progress report at the end has a user to check against on
        // the server.
        val token = stub.login()
        val before = playbackThreads()
        open("Тёмный", "Тёмный лес")
        compose.onNodeWithText("01").performScrollTo().performClick()
        tickUntil(hasText("0:02"))
        // Remaining time is shown with a leading minus and must start «−0:2».
        assertShown(hasText("−0:2", substring = true))
        // Seeking back 10 s from about 0:02 must stop at 0:00, not go negative.
        control(hasText("−10"))
        assertShown(hasText("0:00"))
        tickUntil(hasContentDescription("Пауза"))
        control(hasContentDescription("Пауза"))
        assertShown(hasContentDescription("Смотреть"))
        // While paused, +30 reaches the end (−0:00) but episode 1 stays current; only the
        // next-episode card moves on to episode 2.
        control(hasText("+30"))
        assertShown(hasText("−0:00"), current(1))
        control(hasText("Следующая серия"))
        assertShown(current(2))
        // Choosing episode 3 from the list leaves the player paused, so it has to be started
        // before time can advance.
        compose.onNodeWithText("Эпизод 3").performScrollTo().performClick()
        tick()
        assertShown(current(3))
        control(hasContentDescription("Смотреть"))
        tickUntil(hasText("0:02"))
        assertTrue(playbackThreads().size > before.size)
        // Leaving from full screen must set requestedOrientation back to UNSPECIFIED and save a
        // resume position for track 103 within 2–29 s.
        control(hasText("Во весь экран"))
        leave()
        compose.waitUntilText("Трейлер")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
        assertTrue(ResumeStore(stub.context).get(103)!!.positionMs in 2_000..29_000)
        // The player threads made by this test must all end once the page is left.
        compose.waitUntil(5_000) { (playbackThreads() - before.toSet()).isEmpty() }
        compose.waitUntil(5_000) {
            // Polls the stub's progress list with the user's token until track 103 appears with at
            // least 2 s reported.
            val conn = URL(stub.baseUrl + "api/progress").openConnection().apply { setRequestProperty("Authorization", "Bearer $token") }
            val items = JSONObject(conn.getInputStream().bufferedReader().readText()).getJSONArray("items")
            (0 until items.length()).map { items.getJSONObject(it) }.any { it.getInt("track_id") == 103 && it.getLong("position_ms") >= 2_000 }
        }
    }

    /** A watched episode resumes from the title page, the Home shelf and the continue list; a gone one says so. */
    @Test
    fun continueWatchingResumesAndReportsMissingEpisode() {
        open("Тёмный", "Тёмный лес")
        compose.onNodeWithText("02").performScrollTo().performClick()
        tickUntil(hasText("0:03"))
        leave()
        compose.waitUntilText("Продолжить · S01E02")
        assertShown(hasText("Продолжить · S01E02") and hasText("Остановлено на 0:0", substring = true))
        compose.onNodeWithText("Главная").performClick()
        compose.waitUntilText("Продолжить просмотр")
        assertShown(hasText("S01E02"))
        // Adds a continue entry for track 899 of movie 8; opening it must give the «Серия
        // недоступна» toast.
        ResumeStore(stub.context).update(PlayItem(899, 8, "Мираж", null, "Мираж S01E09", ""), 5_000, 30_000)
        compose.onNodeWithText("Все").performScrollTo().performClick()
        compose.waitUntilText("ПРОДОЛЖИТЬ ПРОСМОТР")
        compose.onNodeWithText("МИРАЖ").performClick()
        // The continue card resolves its episode on another thread and hands the result to the main looper.
        compose.waitUntilOnMain(10_000) { ShadowToast.getTextOfLatestToast() == "Серия недоступна" }
        val saved = ResumeStore(stub.context).get(102)!!.positionMs
        compose.onNodeWithText("S01E02").performClick()
        compose.waitUntilOnMain(10_000) { has("Сейчас смотрите") }
        tick()
        // One tick may already have advanced playback by a second, so either the saved time or one
        // second later counts.
        assertShown(hasText(formatPlaybackTime(saved)) or hasText(formatPlaybackTime(saved + 1_000)), current(2))
    }
}

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    private val dark = TvMovieSummary(1, "Тёмный лес", series = true)
    /**
     * A track whose video URL is null when video is false, so it can be kept out as not playable.
     */
    private fun track(id: Int, season: Int?, ep: Int?, voice: String, video: Boolean = true) =
        TvTrack(id, season, ep, voice, if (video) "http://x/$id.mp4" else null)

    /** The queue holds the chosen track's season and voice, playable only, by episode. */
    @Test
    fun buildQueueTakesSeasonAndVoiceInEpisodeOrder() {
        // The list is shuffled on purpose; 110 has no video, 111 has another voice and 102 another
        // season, so none of them may enter the queue.
        val tracks = listOf(
            track(109, 2, 3, "Дубляж"), track(110, 2, 4, "Дубляж", video = false), track(107, 2, 1, "Дубляж"),
            track(108, 2, 2, "Дубляж"), track(102, 1, 2, "Дубляж"), track(111, 2, 2, "LostFilm"),
        )
        // tracks[3] is 108 (S2E2, Дубляж), so the queue is 107, 108, 109 with 108 at index 1.
        val (items, index) = buildQueue(tracks, tracks[3], dark)
        assertEquals(listOf(107, 108, 109), items.map { it.trackId })
        assertEquals(1, index)
        assertEquals("Тёмный лес S02E02", items[1].subtitle)
        val film = TvMovieSummary(2, "Последний рейс")
        // A film track with no season or episode gets the bare title as its subtitle.
        assertEquals("Последний рейс", buildQueue(listOf(track(201, null, null, "Дубляж")), track(201, null, null, "Дубляж"), film).first.single().subtitle)
    }

    /** The queue survives the player route as URL-safe text, Cyrillic included. */
    @Test
    fun queueRoundTripsThroughRoute() {
        val items = buildQueue(listOf(track(101, 1, 1, "Дубляж"), track(102, 1, 2, "Дубляж")), track(101, 1, 1, "Дубляж"), dark).first
        val encoded = encodeQueue(items)
        // Only letters, digits, «_» and «-» are allowed, so the text fits a route segment without
        // escaping.
        assertTrue(encoded, encoded.matches(Regex("[A-Za-z0-9_-]+")))
        assertEquals(items, decodeQueue(encoded))
    }

    /** Newest entry of each movie, newest first, watched ones left out, at most limit. */
    @Test
    fun continueWatchingKeepsNewestUnwatchedPerMovie() {
        val store = ResumeStore(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        fun save(track: Int, movie: Int, pos: Long) {
            store.update(PlayItem(track, movie, "m$movie", null, "m$movie e$track", ""), pos, 100_000)
            // Pausing 2 ms between saves keeps their order distinguishable in time.
            Thread.sleep(2)
        }
        // Movie 1 keeps only 102, its newest save; 401, at 96 000 of 100 000 ms, counts as watched
        // and is left out; 102 was saved after 201, so it comes first, and a limit of 1 keeps only
        // 102.
        save(101, 1, 10_000); save(201, 2, 10_000); save(102, 1, 20_000); save(401, 4, 96_000)
        assertEquals(listOf(102, 201), store.continueWatching().map { it.trackId })
        assertEquals(listOf(102), store.continueWatching(1).map { it.trackId })
    }

    /** Playback times read m:ss under an hour and h:mm:ss above. */
    @Test
    fun formatsPlaybackTime() {
        // 675 000 ms is 11 min 15 s; 3 723 000 ms is 1 h 2 min 3 s, so it gets the hour field.
        assertEquals(listOf("0:05", "11:15", "1:02:03"), listOf(5_000L, 675_000L, 3_723_000L).map(::formatPlaybackTime))
    }
}
