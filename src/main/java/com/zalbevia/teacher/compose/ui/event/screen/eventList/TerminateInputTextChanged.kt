/*
 * Text-change handler that writes each new value into the shared MutableState, so composables
 * reading that state recompose.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import androidx.compose.runtime.MutableState

internal class TerminateInputTextChanged(private val terminateInputText: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(value: String) {
        terminateInputText.value = value
    }
}
