/*
 * Covers Home loading and recovery, Search filtering and the describeError texts. The UI tests
 * find screens by visible text. The last test calls describeError directly on built exceptions.
 */
package com.cinema.phone

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import com.cinema.phone.ui.describeError
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {
    private val stub = StubServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /** Home shows the newest titles with posters in the hero, which advances, and the rows; a failed load offers «Повторить». */
    @Test
    fun homeShowsCatalogueAndRetriesAfterFailure() {
        compose.waitUntilText("МИРАЖ")
        listOf("Новинки", "Сериалы", "Фильмы").forEach { compose.onNodeWithText(it).assertExists() }
        // The hero starts on МИРАЖ; moving the compose clock 8.1 s on must bring it to ТЁМНЫЙ ЛЕС.
        compose.mainClock.advanceTimeBy(8_100)
        compose.waitUntilText("ТЁМНЫЙ ЛЕС")

        // With the stub stopped, leaving Home and coming back forces a reload that fails; after a
        // restart, «Повторить» must load it again.
        stub.stop()
        compose.onNodeWithText("Поиск").performClick()
        compose.onNodeWithText("Главная").performClick()
        compose.waitUntilText("Нет соединения с сервером")
        stub.restart()
        compose.onNodeWithText("Повторить").performClick()
        compose.waitUntilText("Новинки")
    }

    /** The query and the genre chips filter the published catalogue; the header counts it. */
    @Test
    fun searchFiltersByTextAndGenre() {
        compose.onNodeWithText("Поиск").performClick()
        // The unfiltered catalogue shows 8 titles; the query field is found by its set-text
        // action, not by a label.
        compose.waitUntilText("ВЕСЬ КАТАЛОГ · 8")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("лес")
        compose.waitUntilText("НАЙДЕНО: 1")
        compose.onNodeWithText("Тёмный лес").assertExists()
        field.performTextReplacement("драма")
        compose.waitUntilText("НАЙДЕНО: 3")
        // After the query is cleared, the Детектив chip alone leaves 2 titles, and adding «город»
        // leaves 1; with Драма also tapped, nothing is found.
        field.performTextReplacement("")
        compose.onNodeWithText("Детектив").performClick()
        compose.waitUntilText("НАЙДЕНО: 2")
        field.performTextInput("город")
        compose.waitUntilText("НАЙДЕНО: 1")
        compose.onNodeWithText("Город теней").assertExists()
        compose.onNodeWithText("Драма").performClick()
        compose.waitUntilText("Ничего не найдено", substring = true)
    }

    /** describeError gives a text for each kind of failure. */
    @Test
    fun describeErrorNamesEachFailure() {
        // Builds an HttpException with the given status and an empty body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        val texts = listOf(
            http(401), http(404), http(503), UnknownHostException("x"), SocketTimeoutException(),
            IOException("reset"), IllegalStateException(),
        ).map(::describeError)
        // All seven failures must get distinct texts. A 400 must match the IllegalStateException
        // text, so both use the same fallback message.
        assertEquals(texts.size, texts.toSet().size)
        assertEquals("Ошибка сервера (503). Попробуйте позже", texts[2])
        assertEquals(describeError(http(400)), texts.last())
    }
}
