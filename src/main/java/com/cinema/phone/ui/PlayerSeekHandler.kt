/*
 * Reports a tap's x as a fraction of the area width, clamped to 0..1; for example, x 150 of width
 * 300 gives 0.5.
 */
package com.cinema.phone.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private class PlayerSeekHandler(
    private val scope: PointerInputScope,
    private val onFraction: (Float) -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val w = scope.size.width.toFloat()
        // A zero width reports nothing.
        if (w > 0f) onFraction((offset.x / w).coerceIn(0f, 1f))
    }
}
