/*
 * Wraps a NavController as a no-argument Unit callback that opens the book-choosing route each
 * time it is invoked.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventTask

import androidx.navigation.NavController

import com.zalbevia.teacher.compose.ui.event.Screen

/**
 * EventTaskScreen 选择书本回调。
 * invoke() 导航到 ChooseBook 页面。
 */
internal class ChooseBookAction(
    private val navController: NavController,
) : Function0<Unit> {

    override operator fun invoke() {
        navController.navigate(Screen.ChooseBook.route)
    }
}
