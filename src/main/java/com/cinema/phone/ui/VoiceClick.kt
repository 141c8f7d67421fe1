/*
 * Click handler that passes its voice label and voiceState to setDetailBodyVoice on invoke.
 */
package com.cinema.phone.ui

import androidx.compose.runtime.MutableState

// Выбор озвучки по нажатию на кнопку.
internal class VoiceClick(private val voice: String, private val voiceState: MutableState<String?>) : () -> Unit {
    override fun invoke() { setDetailBodyVoice(voiceState, voice) }
}
