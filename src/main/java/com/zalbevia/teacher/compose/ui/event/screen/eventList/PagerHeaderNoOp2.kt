package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * Second no-op pager header callback.
 */
internal object PagerHeaderNoOp2 : () -> Unit {
    override fun invoke() {}
}
