/*
 * On drag cancel, reports the position from getPositionByOffset through onProgressChanged, then
 * clears the dragging flag in state. It does the same as the drag-end action.
 */
package com.zalbevia.student.compose.ui.audioplayer

internal class ProcessBarDragCancelAction(
    private val onProgressChanged: (Int) -> Unit,
    private val getPositionByOffset: () -> Int,
    private val state: ProcessBarState
) : Function0<Unit> {
    override fun invoke() {
        onProgressChanged(getPositionByOffset())
        state.isDragging = false
    }
}
