/*
 * A shared callback that accepts an Int value and ignores it.
 */
package com.zalbevia.student.compose.ui.audioplayer

internal object AudioPlayerOperationIntAction : Function1<Int, Unit> {
    override fun invoke(value: Int) {
    }
}
