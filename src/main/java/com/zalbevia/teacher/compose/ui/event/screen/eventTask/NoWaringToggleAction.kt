/*
 * Flips a Boolean MutableState on each invocation, so a checkbox click toggles its checked value.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.compose.runtime.MutableState

/**
 * isNoWaringChecked 的切换回调。
 * invoke() 取反当前 checkbox 状态并写回 MutableState。
 */
internal class NoWaringToggleAction(
    private val stateDelegate: MutableState<Boolean>,
) : Function0<Unit> {

    override operator fun invoke() {
        // Writing value notifies Compose, which recomposes readers of this state.
        stateDelegate.value = !stateDelegate.value
    }
}
