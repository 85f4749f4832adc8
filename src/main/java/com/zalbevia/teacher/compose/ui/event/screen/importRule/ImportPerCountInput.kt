/*
 * Picker for the per-day count: it offers choices from 1 to the state's topicCount and passes the
 * chosen value to the view model as importPerCount.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zalbevia.teacher.compose.data.event.ImportRuleState

@Composable
fun ImportPerCountInput(state: State<ImportRuleState>, viewModel: ImportRuleViewModel) {
    LabelText(text = "每日页数")
    InputBtn(
        value = state.value.importPerCount,
        inputChoices = (1..state.value.topicCount).toList()
    ) {
        viewModel.updateRuleState(
            importPerCount = it
        )
    }
}
