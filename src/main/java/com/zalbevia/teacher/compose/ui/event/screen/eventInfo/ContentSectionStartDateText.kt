/*
 * Builds the start time row as a composable lambda: StartTimeArea gets the event's start time with
 * the day amount, and a tap opens a date picker whose result goes to the view model.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.DialogUtils

// Start time row; the date can be picked up to one year ahead.
internal fun ContentSectionStartDateText(
    dayAmount: Int?,
    eventState: State<Event>,
    context: Context,
    viewModel: EventInfoViewModel,
): @Composable () -> Unit = {
    StartTimeArea(eventState.value.startTime, dayAmount) {
        // Read once, so both picker bounds come from the same instant; the picked Date's epoch
        // milliseconds fill the third updateEvent slot.
        val currentTimeMillis = System.currentTimeMillis()
        // 31536000000 ms is 365 days. The window starts at the current moment, so past dates can't
        // be picked and a leap year loses one day.
        DialogUtils.showDatePickerDialog(context as BaseActivity, currentTimeMillis, 31536000000L + currentTimeMillis) { date, _ ->
            viewModel.updateEvent(null, null, date.time)
        }
    }
}
