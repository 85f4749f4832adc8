/*
 * Wraps a callback as a no-argument function that just calls onClickNext.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerOperationNextClick(
    private val onClickNext: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickNext()
    }
}
