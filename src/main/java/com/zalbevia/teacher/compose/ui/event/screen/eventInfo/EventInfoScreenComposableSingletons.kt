/*
 * Holds a reusable composable lambda that shows the fixed event description text through
 * CommonText.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.compose.runtime.Composable

internal val eventDescriptionText: @Composable () -> Unit = @Composable {
    CommonText("PEP六下-35天读课文打卡活动，跟谁打卡任务可以操作，并且坚持下来的同学可以活动奖励")
}
