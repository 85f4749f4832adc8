/*
 * Shows the event's deadline day count in a read-only area; tapping it only shows a toast instead
 * of opening a picker.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.utils.ToastUtils

/**
 * 不可更改完成时限Area
 */
@Composable
internal fun DeadlineNoPicker(event: State<Event>) {
    DeadLineDayArea(event.value.deadlineDayAmount) {
        ToastUtils.showShort("暂不支持自定义设定")
    }
}
