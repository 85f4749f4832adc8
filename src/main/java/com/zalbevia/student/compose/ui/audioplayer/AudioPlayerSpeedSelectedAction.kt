/*
 * A shared callback that receives a selected PlaySpeed and does nothing with it.
 */
package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.PlaySpeed

internal object AudioPlayerSpeedSelectedAction : Function1<PlaySpeed, Unit> {
    override fun invoke(speed: PlaySpeed) {
    }
}
