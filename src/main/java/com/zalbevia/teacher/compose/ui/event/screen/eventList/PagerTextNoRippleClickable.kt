/*
 * A callback wrapper whose call simply passes through to the given onClick.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal class PagerTextNoRippleClickable(val onClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onClick.invoke()
    }
}
