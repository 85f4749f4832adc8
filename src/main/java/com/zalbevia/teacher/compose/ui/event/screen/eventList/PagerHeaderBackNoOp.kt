/*
 * A stateless singleton handler that ignores every back call from the pager header.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * No-op callback for the pager header.
 */
internal object PagerHeaderBackNoOp : () -> Unit {
    override fun invoke() {}
}
