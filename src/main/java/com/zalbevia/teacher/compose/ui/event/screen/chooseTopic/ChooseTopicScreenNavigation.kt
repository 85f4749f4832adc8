/*
 * Packages the choose-topic exit as a no-argument function, so it can be passed wherever a plain
 * action is expected.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseTopic

import androidx.navigation.NavController
import com.zalbevia.teacher.compose.ui.event.Screen

class ChooseTopicScreenNavigation(
    private val isBatch: Boolean,
    private val navController: NavController
) :
    () -> Unit {
    override fun invoke() {
        // Batch mode moves on to import; otherwise the back stack is popped down to EventTask,
        // which stays (inclusive false), without saving state.
        if (isBatch) {
            //跳转导入页面
            navController.navigate(route = Screen.ImportRule.route)
        } else {
            //返回上级页面
            navController.popBackStack(Screen.EventTask.route, false, false)
        }
    }
}
