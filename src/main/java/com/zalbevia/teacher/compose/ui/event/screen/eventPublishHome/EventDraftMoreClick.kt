/*
 * Binds one event id to the more-options callback as a no-argument action.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private class EventDraftMoreClick(
    private val onClickMore: (Long) -> Unit,
    private val id: Long,
) : () -> Unit {
    override fun invoke() {
        onClickMore(id)
    }
}
