/*
 * Draws one pill per lazy-list index, labelled with that voice string and selected when
 * detailBodyVoice(voiceState) equals it.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cinema.phone.ui.components.CinemaPill

// Кнопка озвучки в списке озвучек.
class VoiceItem(private val items: List<Any>, private val voiceState: MutableState<String?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(p1: LazyItemScope, p2: Int) {
            // items must hold String values, otherwise this cast throws ClassCastException.
            val v = items[p2] as String
            val selected: Boolean = detailBodyVoice(voiceState) == v
            // onClick is remembered keyed on voiceState and v, so recompositions reuse one
            // VoiceClick until either changes.
            CinemaPill(
                text = v,
                onClick = remember(voiceState, v) { VoiceClick(v, voiceState) },
                selected = selected
            )
        }
}
