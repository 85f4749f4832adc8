/*
 * Builds the publishHw navigation graph on the controller the caller passes in: it opens on the
 * Home route and can also reach More and Manage, and each screen gets the same controller so it
 * can move between them.
 */
package com.zalbevia.teacher.compose.ui.publishHw

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import androidx.navigation.compose.NavHost
import com.zalbevia.teacher.compose.ui.publishHw.screen.home.HomeScreen
import com.zalbevia.teacher.compose.ui.publishHw.screen.manage.ManageScreen
import com.zalbevia.teacher.compose.ui.publishHw.screen.more.MoreScreen
import com.zalbevia.teacher.compose.utils.animatedComposable

@Composable
fun PublishHwNavHost(navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = Screen.Home.route
    ) {
        animatedComposable(route = Screen.Home.route) {
            HomeScreen(navController)
        }
        animatedComposable(route = Screen.More.route) {
            MoreScreen(navController)
        }
        animatedComposable(route = Screen.Manage.route) {
            ManageScreen(navController)
        }
    }
}
