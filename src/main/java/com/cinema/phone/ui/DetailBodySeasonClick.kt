/*
 * Click handler that passes its season number and seasonState to detailBodySetSeason on invoke.
 */
package com.cinema.phone.ui

import androidx.compose.runtime.MutableState

// Выбор сезона по нажатию на кнопку.
internal class DetailBodySeasonClick(private val season: Int, private val seasonState: MutableState<Int>) : () -> Unit {
    override fun invoke() { detailBodySetSeason(seasonState, season) }
}
