/*
 * Wraps a click callback and forwards each invocation to it unchanged.
 */
package com.zalbevia.student.compose.ui.audioplayer

class SpeedSelectItemClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
