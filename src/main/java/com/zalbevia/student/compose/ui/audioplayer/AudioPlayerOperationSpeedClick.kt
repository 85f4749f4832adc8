/*
 * Wraps a callback as a no-argument function that just calls onClickSpeedSelector.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerOperationSpeedClick(
    private val onClickSpeedSelector: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickSpeedSelector()
    }
}
