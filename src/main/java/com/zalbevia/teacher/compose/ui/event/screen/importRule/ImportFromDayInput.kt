/*
 * Picker for the first import day: it offers choices from 1 to dayAmount and passes the chosen
 * value to the view model as importFromDay.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.ImportRuleState

@Composable
fun ImportFromDayInput(
    dayAmount: Int,
    state: State<ImportRuleState>,
    viewModel: ImportRuleViewModel
) {
    LabelText(text = "开始打卡序号")
    // If dayAmount is below 1, the range is empty, so there are no choices to offer.
    InputBtn(
        label = "Day",
        value = state.value.importFromDay,
        inputChoices = (1..dayAmount).toList()
    ) {
        viewModel.updateRuleState(
            importFromDay = it
        )
    }
}
