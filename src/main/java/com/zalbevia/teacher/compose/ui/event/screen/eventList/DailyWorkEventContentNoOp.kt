/*
 * DailyWorkEvent's default content click when no handler is passed.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * Stateless no-op action, so a single shared instance serves every caller.
 */
internal object DailyWorkEventContentNoOp : () -> Unit {
    override fun invoke() {
    }
}
