/*
 * Two composables draw a label on a rounded colored surface and choose its colors by checking
 * focus first, then a selected flag. Each remembers one MutableInteractionSource and passes it to
 * collectIsFocusedAsState, animatedButtonScale, tvScrollIntoView and clickable, so all four use
 * the same focus events. An optional FocusRequester is attached only when one is given, which lets
 * callers move focus to the control from code.
 */
package com.cinema.phone.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaDimens
import com.cinema.phone.ui.theme.CinemaType

// Focusable button and pill: focus swaps colors and animates the scale.

@Composable
fun CinemaButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = true,
    sub: String? = null,
    focusRequester: FocusRequester? = null
) {
    // remember keeps one source across recompositions, so the focus state that clickable reports
    // is not lost when the UI redraws.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale = animatedButtonScale(interaction)
    // Focus is checked before primary, so a focused secondary button also switches from glass to
    // the focus color.
    val bg = when {
        focused -> CinemaColors.Focus
        primary -> CinemaColors.Accent
        else -> CinemaColors.Glass
    }
    val fg = when {
        focused -> CinemaColors.OnFocus
        primary -> CinemaColors.OnAccent
        else -> CinemaColors.Text100
    }
    // Scaling comes before clip and background, so the drawn surface grows with it. Clickable
    // comes before padding, so the padded edges also take clicks. Because indication is null, the
    // focus colors and the scale are the only visible feedback.
    Column(
        modifier = modifier
            .tvScrollIntoView(interaction)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .height(if (sub != null) CinemaDimens.ButtonHeightWithSub.dp else CinemaDimens.ButtonHeight.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = CinemaDimens.ButtonPaddingHorizontal.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, color = fg, style = CinemaType.button)
        // The second line appears only when sub is set, which is why the height is 52 dp instead
        // of 46 dp.
        if (sub != null) Text(sub, color = fg.copy(alpha = 0.75f), style = CinemaType.buttonSub)
    }
}

@Composable
fun CinemaPill(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    focusRequester: FocusRequester? = null
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale = animatedButtonScale(interaction)
    // The pill uses the same order as the button: focused, then active, otherwise a transparent
    // background.
    val bg = when {
        focused -> CinemaColors.Focus
        selected -> CinemaColors.GlassActive
        else -> Color.Transparent
    }
    val fg = when {
        focused -> CinemaColors.OnFocus
        selected -> CinemaColors.Text100
        else -> CinemaColors.Text62
    }
    // A 50 percent corner radius on the 34 dp tall box gives fully rounded ends.
    val shape = RoundedCornerShape(50)
    // The border marks an active pill only while it is unfocused, because the focus fill already
    // stands out.
    Box(
        modifier = modifier
            .tvScrollIntoView(interaction)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .height(CinemaDimens.PillHeight.dp)
            .clip(shape)
            .background(bg)
            .then(if (selected && !focused) Modifier.border(1.5.dp, CinemaColors.GlassActiveBorder, shape) else Modifier)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = CinemaDimens.PillPaddingHorizontal.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = fg, style = CinemaType.pill)
    }
}
