/*
 * Wraps a callback as a no-argument function that just calls onClickPlay.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerOperationPlayClick(
    private val onClickPlay: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickPlay()
    }
}
