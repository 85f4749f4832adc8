/*
 * Opens a string picker that lists each integer choice as text. The chosen index is mapped back to
 * its integer and passed to onDone.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import android.content.Context

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

class ShowChoicePickerAction(
    private val context: Context,
    private val inputChoices: List<Int>,
    private val onDone: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        DialogUtils.showStringPickerDialog(
            context as BaseActivity,
            inputChoices.map { "${it}" },
            OptionSelectListener(onDone, inputChoices)
        )
    }
}
