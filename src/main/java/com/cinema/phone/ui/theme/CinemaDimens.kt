/*
 * Keeps the theme's layout sizes in one place. Most entries are plain Int constants with no unit,
 * because a Dp value cannot be const. Only the radii are built as Dp, so the two kinds cannot be
 * swapped without a conversion.
 */
package com.cinema.phone.ui.theme

import androidx.compose.ui.unit.dp

object CinemaDimens {
    // Spacing / padding
    const val ScreenSidePadding = 48
    const val RowGap = 30
    const val ItemGap = 16
    const val TopBarHeight = 72

    // Negative offset: the first row overlaps the hero.
    const val FirstRowOverlap = -64

    // Cards
    const val PosterCardWidth = 136
    const val ContinueCardWidth = 236
    const val EpisodeCardWidth = 196
    /**
     * These are already Dp, unlike the Int entries around them.
     */
    val RadiusCard = 12.dp
    val RadiusBadge = 4.dp
    val RadiusPanel = 14.dp

    // Buttons / pills
    const val ButtonHeight = 46
    const val ButtonHeightWithSub = 52
    const val ButtonPaddingHorizontal = 26
    const val PillHeight = 34
    const val PillPaddingHorizontal = 16

    // Hero
    const val HeroHeight = 400
    const val DetailBackdropHeight = 470

    // Player
    const val PlayerSidePadding = 56
    const val PlayButtonSize = 84
    const val SeekBadgeSize = 56

    // Episode card
    const val EpisodeArtHeight = 110

    // Progress bar
    const val ProgressHeight = 6
}
