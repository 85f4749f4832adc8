/*
 * Builds the day amount row as a composable lambda. It shows the current count and, on tap, opens
 * a list picker of 1 to 100 whose choice is written back through the view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.utils.DialogUtils

// Day amount row, picked from 1 to 100.
internal fun ContentSectionDayAmountText(
    dayAmount: Int?,
    context: Context,
    viewModel: EventInfoViewModel,
): @Composable () -> Unit = {
    CommonText(dayAmount.toString()) {
        // This throws ClassCastException if the context is not a BaseActivity.
        val activity = context as BaseActivity
        // The picker index is zero-based, so index 0 is day 1 and index 99 is day 100.
        val numbers = (1..100).map { it.toString() }
        // The callback's first argument is the picked index, stored plus one in updateEvent's
        // second slot; picking the fifth entry gives 4 and stores 5.
        DialogUtils.showStringPickerDialog(activity, numbers) { options1, _, _, _ ->
            viewModel.updateEvent(null, options1 + 1)
        }
    }
}
