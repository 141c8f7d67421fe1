/*
 * Starts MainActivity against StubServer and checks the opening screen and bottom-bar navigation:
 * after each tab tap the test waits for that screen's own text instead of sleeping, so slow loads
 * do not fail it.
 */
package com.cinema.phone

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app opens on Home with the bottom bar, and each tab opens its screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val stub = StubServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain runs the stub's setup before the activity launches and its teardown after the
     * activity closes, so the first catalogue load already finds the server up.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun startsOnHomeAndTabsSwitchScreens() {
        compose.waitUntilText("Новинки")
        compose.onNodeWithText("Поиск").performClick()
        compose.waitUntilText("ПОИСК")
        compose.onNodeWithText("Избранное").performClick()
        compose.waitUntilText("ИЗБРАННОЕ")
        compose.onNodeWithText("Аккаунт", useUnmergedTree = true).performClick()
        compose.waitUntilText("Статус входа: не выполнен")
        compose.onNodeWithText("Главная").performClick()
        compose.waitUntilText("Новинки")
    }
}
