/*
 * Shows the event's remedy count and lets the user pick a new one, capped by the event's day
 * count.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.activity.BaseActivity
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.DialogUtils
import com.zalbevia.teacher.utils.ToastUtils

/**
 * 补救次数Text
 */
@Composable
internal fun RemedyTimesText(
    eventState: State<Event>,
    dayAmount: Int?,
    context: Context,
    eventViewModel: EventInfoViewModel
) {
    val remedyTimesText = "${eventState.value.remedyTimes}次".toString()
    CommonText(
        text = remedyTimesText,
        onClick = {
            if (dayAmount == null) {
                ToastUtils.showShort("请先输入活动天数")
            } else {
                // Options run from 1 to dayAmount; with dayAmount 3, picking index 2 stores
                // remedyTimes 3.
                DialogUtils.showStringPickerDialog(
                    context as BaseActivity,
                    List(dayAmount) { "${it + 1}次" }) { i, _, _, _ ->
                    eventViewModel.updateEvent(remedyTimes = i + 1)
                }
            }
        }
    )
}
