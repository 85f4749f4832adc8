package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import com.zalbevia.teacher.compose.ui.event.EventActivity

/**
 * 确认Activity跳转事件
 */
private fun confirmEventActivityAction(
    context: Context,
): () -> Unit = {
    EventActivity.start(context, true)
}
