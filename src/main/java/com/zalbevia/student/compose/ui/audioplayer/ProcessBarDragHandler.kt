/*
 * Applies each horizontal drag delta to the shared bar state, clamping the offset to
 * 0..totalLengthInPixel, then asks the callback for the matching position.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.ui.input.pointer.PointerInputChange

class ProcessBarDragHandler(private val state: ProcessBarState, private val totalLengthInPixel: Float, private val getPositionByOffset: () -> Int) : (PointerInputChange, Float) -> Unit {

    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        val newOffset = state.draggingOffset + dragAmount
        state.draggingOffset = when {
            newOffset < 0 -> 0f
            newOffset > totalLengthInPixel -> totalLengthInPixel
            else -> newOffset
        }
        // Runs after the clamp, so the callback reads the updated offset.
        state.draggingPos = getPositionByOffset()
    }

}
