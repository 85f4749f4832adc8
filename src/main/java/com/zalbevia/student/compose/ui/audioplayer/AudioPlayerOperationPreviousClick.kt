/*
 * Wraps a callback as a no-argument function that just calls onClickPrevious.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerOperationPreviousClick(
    private val onClickPrevious: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickPrevious()
    }
}
