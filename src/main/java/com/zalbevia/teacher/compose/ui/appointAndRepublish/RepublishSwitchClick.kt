/*
 * Binds a switch callback to a fixed state, so each invoke passes that same state.
 */
package com.zalbevia.teacher.compose.ui.appointAndRepublish

/**
 * 定时再发开关点击
 */
class RepublishSwitchClick(
    private val onRepublishSwitchChange: (Boolean) -> Unit,
    private val isOpen: Boolean
) : () -> Unit {
    override fun invoke() {
        onRepublishSwitchChange.invoke(isOpen)
    }
}
