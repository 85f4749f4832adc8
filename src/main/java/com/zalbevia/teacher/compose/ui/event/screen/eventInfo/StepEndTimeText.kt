/*
 * Shows the event end time from a millisecond offset; taps go to the shared end-time click
 * handler.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import com.zalbevia.student.utils.CommonUtils

/**
 * 活动结束时间Text
 */
@Composable
internal fun StepEndTimeText(
    stepEndTimeOffsetMillis: Long,
    context: Context,
    eventViewModel: EventInfoViewModel
) {
    // Formatting takes whole seconds, so 1500 ms becomes 1.
    val stepEndTimeText = CommonUtils.getOffsetTimeStr(stepEndTimeOffsetMillis / 1000)
    CommonText(
        text = stepEndTimeText,
        onClick = ContentSectionStepEndTimeClick(context, eventViewModel)
    )
}
