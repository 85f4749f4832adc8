/*
 * Function object whose invocation does nothing, usable as an empty callback.
 */
package com.zalbevia.student.compose.ui.components

internal object PagerHeaderNoOp2 : () -> Unit {
    override fun invoke() { }
}
