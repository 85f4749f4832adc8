/*
 * Builds a click action that shows a short toast saying editing is not supported here.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import com.zalbevia.teacher.utils.ToastUtils

private fun itemSlotToastAction(): () -> Unit {
    return { ToastUtils.showShort("活动确认页面不支持编辑，请回退修改") }
}
