/*
 * Small text pieces shared by the screens: the app's wordmark, a dot-separated meta line and a
 * section title.
 */
package com.cinema.phone.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cinema.phone.R
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType

@Composable
fun Wordmark(modifier: Modifier = Modifier) {
    Text(stringResource(R.string.app_name).uppercase(), modifier, color = CinemaColors.Text100, style = CinemaType.wordmark)
}

/** The parts joined by « · », e.g. "Сериал · 2019 · Драма". */
@Composable
fun MetaLine(parts: List<String>, modifier: Modifier = Modifier) {
    Text(parts.joinToString(" · "), modifier, color = CinemaColors.Text72, style = CinemaType.metaLine)
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = CinemaColors.Text100, style = CinemaType.sectionTitle)
}
