/*
 * Click handler that passes season number s and seasonState to detailBodySetSeason on invoke.
 */
package com.cinema.phone.ui

import androidx.compose.runtime.MutableState

// Выбор сезона по нажатию на кнопку.
internal class DetailBodySeasonClick(private val s: Int, private val seasonState: MutableState<Int>) : () -> Unit {
    override fun invoke() { detailBodySetSeason(seasonState, s) }
}
