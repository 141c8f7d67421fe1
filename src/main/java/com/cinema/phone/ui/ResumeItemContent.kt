/*
 * Renders one lazy list item: the entry at index becomes a ContinueCard, and a click on it calls
 * onResume with that same entry.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cinema.phone.data.ResumeEntry
import com.cinema.phone.ui.components.ContinueCard

class ResumeItemContent(
    private val items: List<ResumeEntry>,
    private val onResume: (ResumeEntry) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        ContinueCard(
            entry = entry,
            onClick = { onResume(entry) }
        )
    }
}
