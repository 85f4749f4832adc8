/*
 * A zero-argument callback that does nothing when invoked.
 */
package com.zalbevia.student.compose.ui.audioplayer

object SpeedSelectItemNoOp : () -> Unit {
    override fun invoke() {
    }
}
