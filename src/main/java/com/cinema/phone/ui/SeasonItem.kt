/*
 * Draws one season pill per lazy-list index, selected when detailBodySeason(seasonState) equals
 * that item's season.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cinema.phone.ui.components.CinemaPill

// Кнопка сезона в списке сезонов.
class SeasonItem(private val items: List<Any>, private val seasonState: MutableState<Int>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
        override fun invoke(p1: LazyItemScope, p2: Int) {
            // items must hold Int values, otherwise this cast throws ClassCastException.
            val s = items[p2] as Int
            val title: String = "Сезон $s"
            val selected: Boolean = detailBodySeason(seasonState) == s
            // onClick is remembered keyed on seasonState and s, so recompositions reuse one
            // DetailBodySeasonClick until either changes.
            CinemaPill(
                text = title,
                onClick = remember(seasonState, s) { DetailBodySeasonClick(s, seasonState) },
                selected = selected
            )
        }
}
