/*
 * Flips the shared speed selector flag on each call, so two calls restore the starting value.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.runtime.MutableState

private class ToggleSpeedSelector(private val speedSelectorState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        speedSelectorState.value = !speedSelectorState.value
    }
}
