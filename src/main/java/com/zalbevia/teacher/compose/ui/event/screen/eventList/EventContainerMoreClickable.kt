/*
 * Forwards each invocation to the stored onClickMore callback, with no extra logic around it.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal class EventContainerMoreClickable(private val onClickMore: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClickMore()
    }
}
