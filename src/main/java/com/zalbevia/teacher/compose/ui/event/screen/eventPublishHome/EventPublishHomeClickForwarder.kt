/*
 * Wraps a no-argument callback and forwards each invocation to it unchanged.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

internal class EventPublishHomeClickForwarder(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick.invoke()
    }
}
