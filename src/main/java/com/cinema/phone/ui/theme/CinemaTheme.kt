/*
 * Wraps content in a MaterialTheme whose dark color scheme is filled from CinemaColors, so
 * Material components inside it pick up the app's accent, surfaces and text shades.
 */
package com.cinema.phone.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun CinemaTheme(content: @Composable () -> Unit) {
    // Primary and secondary both use Accent. Roles not listed here keep darkColorScheme's
    // defaults, and typography and shapes stay Material's own.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = CinemaColors.Accent,
            onPrimary = CinemaColors.OnAccent,
            secondary = CinemaColors.Accent,
            onSecondary = CinemaColors.OnAccent,
            background = CinemaColors.Background,
            onBackground = CinemaColors.Text100,
            surface = CinemaColors.Surface,
            onSurface = CinemaColors.Text100,
            surfaceVariant = CinemaColors.SurfaceVariant,
            onSurfaceVariant = CinemaColors.Text72,
            error = CinemaColors.Error,
            onError = CinemaColors.Background,
            outline = CinemaColors.Outline,
        ),
        content = content
    )
}
