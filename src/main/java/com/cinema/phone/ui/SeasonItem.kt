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
class SeasonItem(private val items: List<Int>, private val seasonState: MutableState<Int>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // onClick is remembered keyed on seasonState and season, so recompositions reuse one
        // DetailBodySeasonClick until either changes.
        CinemaPill(
            text = "Сезон $season",
            onClick = remember(seasonState, season) { DetailBodySeasonClick(season, seasonState) },
            selected = detailBodySeason(seasonState) == season
        )
    }
}
