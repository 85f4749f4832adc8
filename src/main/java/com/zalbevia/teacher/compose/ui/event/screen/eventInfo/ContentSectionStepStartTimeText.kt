/*
 * Returns a composable row showing the step start offset, converted from milliseconds to seconds
 * before formatting, e.g. 90000 ms becomes 90.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.student.utils.CommonUtils
import com.zalbevia.teacher.utils.DialogUtils

// Step start time offset row.
internal fun ContentSectionStepStartTimeText(
    stepStartTimeOffsetMillis: Long,
    context: Context,
    viewModel: EventInfoViewModel,
): @Composable () -> Unit = {
    CommonText(CommonUtils.getOffsetTimeStr(stepStartTimeOffsetMillis / 1000)) {
        // Context must be a BaseActivity; the picked offset goes in updateEvent's fourth
        // positional argument.
        DialogUtils.showSelectHourMinuteDialog(context as BaseActivity) { offset ->
            viewModel.updateEvent(null, null, null, offset)
        }
    }
}
