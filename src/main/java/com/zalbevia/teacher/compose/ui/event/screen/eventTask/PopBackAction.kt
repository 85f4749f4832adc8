package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.navigation.NavController

/**
 * EventTaskScreen 返回回调。
 * invoke() 在 navController.popBackStack() 返回 true 时调用 viewModel.hasBeenPop = true。
 */
internal class PopBackAction(
    private val navController: NavController,
    private val viewModel: EventTaskViewModel,
) : Function0<Unit> {

    override operator fun invoke() {
        // The pop flag is set only when a back-stack entry was really removed; at the stack root
        // nothing is recorded.
        if (navController.popBackStack()) {
            viewModel.hasBeenPop = true
        }
    }
}
