/*
 * Click handler that closes the speed selector by writing false to the shared state, then forwards
 * the click to onClickBackground.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.runtime.MutableState

private class DismissSpeedSelectorClick(
    private val onClickBackground: () -> Unit,
    private val speedSelectorState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        speedSelectorState.value = false
        onClickBackground()
    }
}
