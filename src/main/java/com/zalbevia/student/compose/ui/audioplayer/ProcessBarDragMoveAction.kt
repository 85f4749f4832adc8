/*
 * On each drag move, stores the pointer's x coordinate in state, then reports the position from
 * getPositionByOffset. The offset is stored first, so if the position is derived from
 * state.draggingOffset it reflects this move.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.ui.geometry.Offset

internal class ProcessBarDragMoveAction(
    private val state: ProcessBarState,
    private val onProgressChanged: (Int) -> Unit,
    private val getPositionByOffset: () -> Int
) : Function1<Offset, Unit> {
    override fun invoke(it: Offset) {
        state.draggingOffset = it.x
        onProgressChanged(getPositionByOffset())
    }
}
