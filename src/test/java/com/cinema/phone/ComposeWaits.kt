package com.cinema.phone

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/** Waits (up to 15 s) until a node shows [text] as a whole or, with [substring], in part. */
fun ComposeTestRule.waitUntilText(text: String, substring: Boolean = false) {
    waitUntil(15_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}
