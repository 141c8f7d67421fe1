/*
 * The app's text styles: Unbounded for display titles, Onest for everything else, both from the
 * app's font resources. Sizes are set per style; callers copy a style to change its size.
 */
package com.cinema.phone.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cinema.phone.R

val onestFamily = FontFamily(Font(R.font.onest_variable))

private val unboundedFamily = FontFamily(Font(R.font.unbounded_variable))

object CinemaType {
    private fun onest(size: Int, line: Int, weight: FontWeight = FontWeight.Normal) =
        TextStyle(fontFamily = onestFamily, fontSize = size.sp, lineHeight = line.sp, fontWeight = weight)

    private fun unbounded(size: Int, line: Int) =
        TextStyle(fontFamily = unboundedFamily, fontSize = size.sp, lineHeight = line.sp, fontWeight = FontWeight.Bold)

    val heroTitle = unbounded(40, 42)
    val screenTitle = unbounded(30, 34)
    val playerTitle = unbounded(26, 28)
    val episodeNumber = unbounded(30, 30)
    val posterFallback = unbounded(13, 16)
    val posterFallbackLarge = unbounded(20, 24)
    val sectionTitle = unbounded(17, 22)
    val wordmark = unbounded(18, 20)

    val button = onest(15, 18, FontWeight.SemiBold)
    val buttonSub = onest(11, 13)
    val pill = onest(14, 16, FontWeight.Medium)
    val cardTitle = onest(14, 18, FontWeight.SemiBold)
    val cardMeta = onest(12, 16)
    val metaLine = onest(13, 18, FontWeight.Medium)
    val description = onest(16, 24)
    val hint = onest(15, 22)
    val overline = onest(12, 16, FontWeight.SemiBold).copy(letterSpacing = 1.5.sp)
    val timecode = onest(13, 16, FontWeight.Medium)
}
