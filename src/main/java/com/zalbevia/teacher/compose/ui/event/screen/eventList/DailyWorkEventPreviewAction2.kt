package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * Stateless no-op action, so a single shared instance serves every caller.
 */
internal object DailyWorkEventPreviewAction2 : () -> Unit {
    override fun invoke() {
    }
}
