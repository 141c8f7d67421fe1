package com.cinema.phone

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.Shadows.shadowOf

/** Waits (up to 15 s) until a node shows [text] as a whole or, with [substring], in part. */
fun ComposeTestRule.waitUntilText(text: String, substring: Boolean = false) {
    waitUntil(15_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits while running what other threads post to the main looper, which waitUntil alone does not run. */
fun ComposeTestRule.waitUntilOnMain(timeoutMillis: Long, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idle(); condition() }
