/*
 * Click handler that opens a string picker over itemList and converts the chosen index into a
 * QuestionSwitchType value stored on the event.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.QuestionSwitchType
import com.zalbevia.teacher.utils.DialogUtils

internal     class ContentSectionQuestionSwitchPicker(private val context: Context, private val itemList:List<String>, private val viewModel: EventInfoViewModel):()->Unit{
    override fun invoke() {
        // Index 0 stores AUTO_WHEN_COMPLETE.value and every other index stores NO_LIMIT.value, so
        // itemList must list the automatic option first.
        DialogUtils.showStringPickerDialog(
            context as BaseActivity,
            itemList,
        ) { itemIndex, item, leftOfText, rightOfText ->
            viewModel.updateEvent(questionSwitchType = if(itemIndex == 0) QuestionSwitchType.AUTO_WHEN_COMPLETE.value else QuestionSwitchType.NO_LIMIT.value)
        }

    }
}
