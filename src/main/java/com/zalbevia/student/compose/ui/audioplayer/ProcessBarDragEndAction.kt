/*
 * On drag end, reports the final position from getPositionByOffset through onProgressChanged, and
 * only after that clears the dragging flag in state.
 */
package com.zalbevia.student.compose.ui.audioplayer

internal class ProcessBarDragEndAction(
    private val onProgressChanged: (Int) -> Unit,
    private val getPositionByOffset: () -> Int,
    private val state: ProcessBarState
) : Function0<Unit> {
    override fun invoke() {
        onProgressChanged(getPositionByOffset())
        state.isDragging = false
    }
}
