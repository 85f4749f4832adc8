/*
 * A second do-nothing callback that behaves the same as HeaderNoOp1.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal object HeaderNoOp2 : (() -> Unit) {
    override fun invoke() {}
}
