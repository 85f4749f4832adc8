/*
 * Picker for the last import day, which is passed to the view model as importToDay.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.ImportRuleState

import kotlin.math.min

@Composable
fun ImportToDayInput(
    dayAmount: Int,
    maxDays: Int,
    state: State<ImportRuleState>,
    viewModel: ImportRuleViewModel
) {
    LabelText(text = "结束打卡序号")
    InputBtn(
        label = "Day",
        value = state.value.importToDay,
        inputChoices = (state.value.importFromDay..min(
            dayAmount,
            state.value.importFromDay + maxDays - 1
        )).toList()
    ) {
        viewModel.updateRuleState(
            importToDay = it
        )
    }
}
