/*
 * A second no-op id callback that discards the event id passed in.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private object EventDraftListPreviewAction2 : (Long) -> Unit {
    override fun invoke(id: Long) {
        // no op
    }
}
