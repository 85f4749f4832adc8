/*
 * A supplier object that always returns zero when called.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

internal object HeaderPreviewZero : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
