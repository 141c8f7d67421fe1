/*
 * Holds the app's fixed color palette as Compose Color values. CinemaTheme maps some of them into
 * the Material dark scheme. The text, glass and track shades are white or black at fixed alphas,
 * so they tint whatever lies beneath instead of being solid colors.
 */
package com.cinema.phone.ui.theme

import androidx.compose.ui.graphics.Color

object CinemaColors {
    val Background = Color(0xFF0B0E14)
    val Surface = Color(0xFF151B26)
    val SurfaceVariant = Color(0xFF1F2735)
    val Outline = Color(0xFF2A3344)
    val Accent = Color(0xFFFF5A3C)
    val OnAccent = Color(0xFF0B0E14)
    val Focus = Color.White
    val OnFocus = Color(0xFF0B0E14)
    val Error = Color(0xFFFF8A80)
    val Text100 = Color.White
    /**
     * The number in each TextNN name is its alpha in hundredths: Text82 is white at 0.82 and
     * Text35 is white at 0.35.
     */
    val Text82 = Color.White.copy(alpha = 0.82f)
    val Text72 = Color.White.copy(alpha = 0.72f)
    val Text62 = Color.White.copy(alpha = 0.62f)
    val Text55 = Color.White.copy(alpha = 0.55f)
    val Text35 = Color.White.copy(alpha = 0.35f)

    val Glass = Color.White.copy(alpha = 0.12f)
    val GlassActive = Color.White.copy(alpha = 0.18f)
    val GlassActiveBorder = Color.White.copy(alpha = 0.5f)
    /**
     * Derived from Surface, so changing Surface also changes Panel, which stays at 0.92 alpha.
     */
    val Panel = Surface.copy(alpha = 0.92f)
    val PlayerPill = Color.Black.copy(alpha = 0.55f)
    val PlayerPillBorder = Color.White.copy(alpha = 0.15f)

    val ProgressTrack = Color.White.copy(alpha = 0.22f)
    val ProgressTrackCard = Color.White.copy(alpha = 0.15f)
    val ProgressTrackEpisode = Color.White.copy(alpha = 0.12f)
    val SeekArc = Color.White.copy(alpha = 0.5f)
}
