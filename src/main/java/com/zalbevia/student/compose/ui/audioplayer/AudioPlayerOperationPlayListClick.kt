/*
 * Wraps a callback as a no-argument function that just calls onClickPlayList.
 */
package com.zalbevia.student.compose.ui.audioplayer

public class AudioPlayerOperationPlayListClick(
    private val onClickPlayList: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClickPlayList()
    }
}
