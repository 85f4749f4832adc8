/*
 * Wraps a no-argument delete-all callback as a Function0 object that forwards each call to it.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

class TaskManageHeaderDeleteAllAction (private val onClickDeleteAll: () -> Unit): Function0<Unit> {
    override fun invoke() {
        clickDeleteAll()
    }

    private fun clickDeleteAll(){
        onClickDeleteAll()
    }
}
