/*
 * Binds one event id to the edit callback as a no-argument action.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

private class EventDraftEditClick(
    private val onClickEdit: (Long) -> Unit,
    private val id: Long,
) : () -> Unit {
    override fun invoke() {
        onClickEdit(id)
    }
}
