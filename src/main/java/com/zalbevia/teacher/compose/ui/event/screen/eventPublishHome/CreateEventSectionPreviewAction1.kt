/*
 * No-op zero-argument action, usable wherever a click callback is required.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private object CreateEventSectionPreviewAction1 : () -> Unit {
    override fun invoke() {
        // no op
    }
}
