/*
 * Renders the event's current question switch mode as clickable text whose click opens
 * ContentSectionQuestionSwitchPicker with the same label list, so a label's index means the same
 * thing in both places.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.data.event.QuestionSwitchType

internal class ContentSectionQuestionSwitchText(private val eventState:State<Event>, private val context: Context, private val viewModel: EventInfoViewModel){

    @Composable
    operator fun invoke() {
        // 问题切换方式选项
        val cellText = listOf("做完自动切到下一题", "自由手动切题")
        // Only AUTO_WHEN_COMPLETE.value selects label 0; null, NO_LIMIT.value or any other value
        // falls to label 1, so a NO_LIMIT event shows "自由手动切题".
        val text: String = cellText[if (eventState.value.questionSwitchType==null||eventState.value.questionSwitchType != QuestionSwitchType.AUTO_WHEN_COMPLETE.value) 1 else 0]
        CommonText(
            text = text,
            onClick = ContentSectionQuestionSwitchPicker(
                context = context,
                itemList = cellText,
                viewModel = viewModel
            )
        )
    }
}
