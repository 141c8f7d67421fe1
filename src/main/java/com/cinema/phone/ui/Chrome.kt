/*
 * Renders a bottom tab bar of four pill buttons, each tied to one of the tab key constants below.
 * The caller owns the selection: it passes the current key in and gets the tapped key back through
 * onSelect, so the bar keeps no state of its own and highlights only the pill whose key equals
 * current.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.cinema.phone.ui.components.CinemaPill
import com.cinema.phone.ui.theme.CinemaColors

/**
 * These keys are compared against current and passed to onSelect.
 */
const val TAB_HOME = "home"

const val TAB_SEARCH = "search"

const val TAB_FAVORITES = "favorites"

const val TAB_ACCOUNT = "account"

@Composable
fun BottomTabs(current: String, onSelect: (String) -> Unit) {
    val divider = Color.White.copy(alpha = 0.08f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(CinemaColors.Background)
            // Thin divider line along the top edge of the tab bar
            .drawBehind {
                // Drawn at y = 0 across the full width, because drawBehind comes before the
                // padding and so covers the whole bar.
                drawLine(
                    color = divider, start = Offset(0f, 0f), end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically
    ) {
        // If current matches none of the four keys, no pill is shown as selected.
        CinemaPill("Главная", { onSelect(TAB_HOME) }, selected = current == TAB_HOME)
        CinemaPill("Поиск", { onSelect(TAB_SEARCH) }, selected = current == TAB_SEARCH)
        CinemaPill("Избранное", { onSelect(TAB_FAVORITES) }, selected = current == TAB_FAVORITES)
        CinemaPill("Аккаунт", { onSelect(TAB_ACCOUNT) }, selected = current == TAB_ACCOUNT)
    }
}
