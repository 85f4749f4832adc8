/*
 * Used by PagerHeader to pass the header action callback to ActionSection as a click function.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

/**
 * Forwards each invocation to the wrapped callback, adding no behaviour of its own.
 */
internal class ActionSectionClickable(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
