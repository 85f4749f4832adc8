/*
 * A speed-selection callback that ignores the chosen PlaySpeed entirely.
 */
package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.PlaySpeed

object SpeedSelectIgnore: (PlaySpeed) -> Unit {
    override fun invoke(speed: PlaySpeed) {
    }
}
