/*
 * A click callback whose invocation has no effect and holds no state.
 */
package com.zalbevia.student.compose.ui.audioplayer

class SpeedSelectNoOpClick() : () -> Unit {
    override fun invoke() {
        //ignore
    }

}
