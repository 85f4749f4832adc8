/*
 * Click listener that first stores this event's id as the one pending deletion and then raises the
 * confirmation-dialog flag, so the dialog opens with the id already set.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

import android.view.View

import androidx.compose.runtime.MutableState

private class DeleteEventClickListener(
    private val id: Long,
    private val curDeleteIdDelegate: MutableState<Long>,
    private val showDeleteConfirmDialogDelegate: MutableState<Boolean>,
) : View.OnClickListener {
    override fun onClick(v: View) {
        curDeleteIdDelegate.value = id
        showDeleteConfirmDialogDelegate.value = true
    }
}
