/*
 * A shared no-argument callback that does nothing when it is invoked.
 */
package com.zalbevia.student.compose.ui.audioplayer

internal object AudioPlayerOperationEmptyAction3 : Function0<Unit> {
    override fun invoke() {
        // Do nothing
    }
}
