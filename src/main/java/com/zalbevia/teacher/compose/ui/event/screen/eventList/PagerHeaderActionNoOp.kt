/*
 * A stateless singleton handler that ignores every call from the pager header.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * Second no-op pager header callback.
 */
internal object PagerHeaderActionNoOp : () -> Unit {
    override fun invoke() {}
}
