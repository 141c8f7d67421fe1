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
class VoiceItem(private val items: List<String>, private val voiceState: MutableState<String?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(scope: LazyItemScope, index: Int) {
        val voice = items[index]
        // onClick is remembered keyed on voiceState and voice, so recompositions reuse one
        // VoiceClick until either changes.
        CinemaPill(
            text = voice,
            onClick = remember(voiceState, voice) { VoiceClick(voice, voiceState) },
            selected = detailBodyVoice(voiceState) == voice
        )
    }
}
