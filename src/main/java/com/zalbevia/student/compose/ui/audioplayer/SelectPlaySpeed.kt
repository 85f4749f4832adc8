/*
 * Wraps onSelectPlaySpeed so each selected PlaySpeed is passed on to it unchanged.
 */
package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.PlaySpeed

private class SelectPlaySpeed(private val onSelectPlaySpeed: (PlaySpeed) -> Unit) : (PlaySpeed) -> Unit {
    override fun invoke(playSpeed: PlaySpeed) {
        onSelectPlaySpeed(playSpeed)
    }
}
