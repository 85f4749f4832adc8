/*
 * A callback that takes a string, ignores its confirm text and does nothing.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal object TerminateDialogContentPreviewLambda : (String) -> Unit {
    override fun invoke(confirmText: String) {
    }
}
