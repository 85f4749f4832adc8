/*
 * A function object that pops the navigation back stack once each time it is invoked.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.navigation.NavController

class NavigateBack(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
