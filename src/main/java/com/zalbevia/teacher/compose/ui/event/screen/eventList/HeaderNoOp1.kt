/*
 * An empty no-argument callback object; calling it does nothing.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal object HeaderNoOp1 : (() -> Unit) {
    override fun invoke() {}
}
