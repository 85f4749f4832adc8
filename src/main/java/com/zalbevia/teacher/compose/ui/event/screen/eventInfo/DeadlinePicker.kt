/*
 * Shows the event's deadline day count; tapping opens a five-option picker and writes the chosen
 * count back through the view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.DialogUtils

/**
 * 完成时限Area
 */
@Composable
internal fun DeadlinePicker(
    event: State<Event>,
    context: Context,
    eventViewModel: EventInfoViewModel
) {
    DeadLineDayArea(
        deadlineDayAmount = event.value.deadlineDayAmount
    ) {
        // Index i is zero-based, so the third entry (i = 2) stores 3 days.
        DialogUtils.showStringPickerDialog(
            context as BaseActivity,
            List(5) { "活动结束后${it + 1}天" }) { i, _, _, _ ->
            eventViewModel.updateEvent(deadlineDayAmount = i + 1)
        }
    }
}
