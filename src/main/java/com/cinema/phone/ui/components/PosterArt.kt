/*
 * Draws movie poster covers. PosterArt shows the remote image when a URL is present. Otherwise it
 * paints a vertical gradient with colors built by oklch, all on one hue from posterHue, so a given
 * id always gets the same palette. PosterCard puts PosterArt in a fixed-width 2:3 tile that is
 * clipped, focusable and clickable, with one interaction source shared between focus and click.
 */
package com.cinema.phone.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.cinema.phone.data.TvMovieSummary
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType
import com.cinema.phone.ui.theme.onestFamily

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/** Deterministic hue from a movie id. */
fun posterHue(id: Int): Float = ((id * 47) % 360).toFloat()

/** OKLCH (L, C, h°) -> sRGB. */
fun oklch(l: Float, c: Float, hueDeg: Float): Color {
    // Converts polar chroma and hue into Oklab a and b. For example, hue 0 gives a = c and b = 0,
    // and hue 90 gives a ≈ 0 and b = c. A negative hue lands on the same point as the hue plus
    // 360.
    val a = c * cos(PI.toFloat() * hueDeg / 180f)
    val b = c * sin(PI.toFloat() * hueDeg / 180f)
    // Oklab -> linear sRGB
    val l_ = l + 0.3963377774f * a + 0.2158037573f * b
    val m_ = l - 0.1055613458f * a - 0.0638541728f * b
    val s_ = l - 0.0894841775f * a - 1.2914855480f * b
    // Cubing undoes the cube-root step of Oklab before the linear matrix maps the LMS values to
    // linear sRGB.
    val lc = l_ * l_ * l_
    val mc = m_ * m_ * m_
    val sc = s_ * s_ * s_
    var r = +4.0767416621f * lc - 3.3077115913f * mc + 0.2309699292f * sc
    var g = -1.2684380046f * lc + 2.6097574011f * mc - 0.3413193965f * sc
    var bl = -0.0041960863f * lc - 0.7034186147f * mc + 1.7076147010f * sc
    fun gamma(x: Float): Float {
        // Out-of-gamut channels, which high chroma can produce, are clamped to 0..1 before
        // encoding.
        val v = x.coerceIn(0f, 1f)
        // This is the sRGB transfer curve: linear below 0.0031308, a power curve above it. For
        // example, 0.002 becomes 0.02584 and 1 stays 1.
        return if (v <= 0.0031308f) 12.92f * v else 1.055f * v.pow(1f / 2.4f) - 0.055f
    }
    r = gamma(r); g = gamma(g); bl = gamma(bl)
    return Color(r, g, bl)
}

/** Poster cover: real image if available, else hue-seeded gradient + title. */
@Composable
fun PosterArt(
    url: String?,
    title: String,
    year: Int?,
    id: Int,
    modifier: Modifier = Modifier,
    large: Boolean = false,
    bare: Boolean = false,   // no title overlay on the gradient fallback
) {
    // A blank URL is handled like null and falls through to the gradient.
    if (!url.isNullOrBlank()) {
        AsyncImage(
            model = url,
            contentDescription = title,
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Returning here keeps the gradient from being drawn behind a real image.
        return
    }

    // For example, id 10 gives 470 % 360 = 110 degrees.
    val hue = posterHue(id)
    val base = modifier.fillMaxSize()
    // Lightness falls from 0.42 at the top to 0.22 at 55% height and 0.13 at the bottom, with
    // chroma shrinking too, so the lower area is dark enough for light text.
    Box(modifier = base.background(
        Brush.verticalGradient(
            0f to oklch(0.42f, 0.09f, hue),
            0.55f to oklch(0.22f, 0.06f, hue),
            1f to oklch(0.13f, 0.03f, hue),
        )
    )) {
        // With bare set, only the gradient is drawn, with no title and no year.
        if (!bare) Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(if (large) 20.dp else 12.dp),
        ) {
            // Long titles are cut at three lines with an ellipsis.
            Text(
                text = title.uppercase(),
                style = if (large) CinemaType.posterFallbackLarge else CinemaType.posterFallback,
                color = CinemaColors.Text100,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            // A null year adds no second line.
            year?.let {
                Text(
                    text = it.toString(),
                    color = CinemaColors.Text62,
                    style = androidx.compose.ui.text.TextStyle(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = onestFamily,
                    ),
                )
            }
        }
    }
}

/**
 * Focusable grid tile: 2/3 poster (or gradient fallback).
 */
@Composable
fun PosterCard(
    movie: TvMovieSummary,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition. Both cinemaCardFocus and clickable
    // receive it, so they see the same interactions.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(CinemaDimens.RadiusCard)
    Box(
        modifier = modifier
            .width(CinemaDimens.PosterCardWidth.dp)
            .aspectRatio(2f / 3f)
            .cinemaCardFocus(interaction, shape)
            .clip(shape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        // No modifier is passed, so PosterArt fills the 136dp by 2:3 box.
        PosterArt(
            url = movie.posterUrl,
            title = movie.title,
            year = movie.year,
            id = movie.id,
        )
    }
}
