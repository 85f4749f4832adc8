/*
 * A shared click handler object whose invoke deliberately does nothing.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

internal object CommonTextNoOp:()->Unit{
    override fun invoke() {

    }

}
