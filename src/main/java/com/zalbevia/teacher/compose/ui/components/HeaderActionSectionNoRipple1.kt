/*
 * Wraps a click callback in a callable object that forwards each call.
 */
package com.zalbevia.teacher.compose.ui.components

class HeaderActionSectionNoRipple1(private val onClick:()->Unit):()->Unit {

    override fun invoke() {
        onClick()
    }
}
