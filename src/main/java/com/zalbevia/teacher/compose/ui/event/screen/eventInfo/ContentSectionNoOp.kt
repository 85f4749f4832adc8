/*
 * A content-section handler object whose invoke does nothing when called.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

internal object ContentSectionNoOp : () -> Unit {
    override fun invoke() {}
}
