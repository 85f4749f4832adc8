/*
 * Wraps a close callback as a no-argument function that just calls onClickClose.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerHeaderCloseClick(
    private val onClickClose: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickClose()
    }
}
