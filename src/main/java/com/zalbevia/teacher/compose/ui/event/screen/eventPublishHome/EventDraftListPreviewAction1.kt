/*
 * No-op id callback that ignores whatever event id it receives.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private object EventDraftListPreviewAction1 : (Long) -> Unit {
    override fun invoke(id: Long) {
        // no op
    }
}
