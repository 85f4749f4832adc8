/*
 * Renders the current forceJoin setting as clickable text whose click opens the forceJoin picker.
 * The same label list drives both the text shown and the picker items, so the index mapping in
 * each stays in step.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.Event

internal  class ContentSectionForceJoinText(private val eventState:State<Event>, private val context: Context, private val viewModel: EventInfoViewModel){

    @Composable
    operator fun invoke() {
        // 强制参加
        // true 所有学生强制参加
        // false 允许学生选择是否参加
        val cellText = listOf("所有学生强制参加活动", "允许学生选择是否参加活动")
        // forceJoin true picks label 0 and false picks label 1, the same order
        // ContentSectionForceJoinPicker maps back to true or false.
        val text: String = cellText[if (eventState.value.forceJoin)  0 else 1]
        CommonText(
            text =  text,
            onClick =  ContentSectionForceJoinPicker(
                context = context,
                itemList = cellText,
                viewModel = viewModel
            )
        )
    }

}
