/*
 * At drag start, marks state as dragging, records the touch x offset, and saves the position
 * computed after that as draggingPos. No progress callback is made here.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.ui.geometry.Offset

internal class ProcessBarDragStartAction(
    private val state: ProcessBarState,
    private val getPositionByOffset: () -> Int
) : Function1<Offset, Unit> {
    override fun invoke(it: Offset) {
        state.isDragging = true
        state.draggingOffset = it.x
        state.draggingPos = getPositionByOffset()
    }
}
