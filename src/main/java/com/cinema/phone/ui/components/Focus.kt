/*
 * Gives cards and buttons focus feedback for remote-driven navigation, all read from an
 * InteractionSource and animated with one shared easing curve. cinemaCardFocus builds on
 * tvScrollIntoView, then adds z-order, scale, shadow and a border. animatedButtonScale returns
 * only the animated scale.
 */
package com.cinema.phone.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.cinema.phone.ui.theme.CinemaColors

private val FocusEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

@Composable
fun Modifier.cinemaCardFocus(
    source: InteractionSource,
    shape: Shape,
    scale: Float = 1.08f,
): Modifier {
    val focused by source.collectIsFocusedAsState()
    // Unfocused cards animate back to 1f, and the default 1.08f grows them by 8%.
    val targetScale = if (focused) scale else 1f
    val animatedScale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = tween(180, easing = FocusEasing),
        label = "cinemaCardScale",
    )
    // shadowElevation takes pixels, so at density 2.0 this gives 32px.
    val shadowPx = with(LocalDensity.current) { 16.dp.toPx() }
    // The focused card gets zIndex 1f so its enlarged, shadowed drawing lies over its neighbours
    // instead of under them.
    return tvScrollIntoView(source)
        .zIndex(if (focused) 1f else 0f)
        .graphicsLayer {
            scaleX = animatedScale
            scaleY = animatedScale
            shadowElevation = if (focused) shadowPx else 0f
            this.shape = shape
            // With clip off, the shape only outlines the shadow. The border comes after
            // graphicsLayer, so it is drawn inside the layer and scales with the card.
            clip = false
        }
        .then(
            if (focused) Modifier.border(3.dp, CinemaColors.Focus, shape)
            else Modifier,
        )
}

/**
 * The caller must apply the returned factor itself, since nothing is scrolled, raised or bordered
 * here.
 */
@Composable
fun animatedButtonScale(source: InteractionSource, focusedScale: Float = 1.05f): Float {
    val focused by source.collectIsFocusedAsState()
    val scale by animateFloatAsState(
        targetValue = if (focused) focusedScale else 1f,
        animationSpec = tween(160, easing = FocusEasing),
        label = "cinemaButtonScale",
    )
    return scale
}

@Composable
fun Modifier.tvScrollIntoView(source: InteractionSource): Modifier {
    val requester = remember { BringIntoViewRequester() }
    val focused by source.collectIsFocusedAsState()
    // This reruns on every focus change but scrolls only on gaining focus, and losing focus
    // cancels a scroll still in progress.
    LaunchedEffect(focused) {
        if (focused) requester.bringIntoView()
    }
    return bringIntoViewRequester(requester)
}
