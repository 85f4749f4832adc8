/*
 * Gates navigation to the event confirmation screen on the view model's readiness check; when
 * setup is incomplete it shows a short toast and stays on the current screen.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.navigation.NavController

import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.utils.ToastUtils

/**
 * EventTaskScreen 确认回调。
 * invoke() 先校验 checkTaskSettingReady，不通过则 toast，通过则导航到 EventInfoConfirm。
 */
internal class ConfirmTaskAction(
    private val viewModel: EventTaskViewModel,
    private val navController: NavController,
) : Function0<Unit> {

    override operator fun invoke() {
        if (!viewModel.checkTaskSettingReady()) {
            ToastUtils.showShort("还有未添加的打卡的任务")
            return
        }

        navController.navigate(Screen.EventInfoConfirm.route) {
            // This keeps repeated taps from stacking a second confirmation destination when that
            // destination is already on top.
            launchSingleTop = true
        }
    }
}
