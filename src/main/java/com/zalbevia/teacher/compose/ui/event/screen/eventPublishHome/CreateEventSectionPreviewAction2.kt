/*
 * A second no-op zero-argument action that does nothing when invoked.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private object CreateEventSectionPreviewAction2 : () -> Unit {
    override fun invoke() {
        // no op
    }
}
