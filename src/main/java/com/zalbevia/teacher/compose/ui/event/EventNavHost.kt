/*
 * Registers every screen of the event flow on one NavHost, keyed by the route strings in Screen.
 * Each screen gets the shared controller so it can move on. The book and topic screens also read
 * route arguments. The info and share-picture screens receive one view model store owner taken
 * from outside the NavHost, so they can get the same view model across destinations.
 */
package com.zalbevia.teacher.compose.ui.event

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zalbevia.teacher.compose.ui.event.screen.ChooseAddWayScreen
import com.zalbevia.teacher.compose.ui.event.screen.chooseBook.ChooseBookScreen
import com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture.ChooseSharePictureScreen
import com.zalbevia.teacher.compose.ui.event.screen.chooseTopic.ChooseTopicScreen
import com.zalbevia.teacher.compose.ui.event.screen.eventInfo.EventInfoConfirmScreen
import com.zalbevia.teacher.compose.ui.event.screen.eventInfo.EventInfoScreen
import com.zalbevia.teacher.compose.ui.event.screen.eventList.EventListScreen
import com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome.EventPublishHomeScreen
import com.zalbevia.teacher.compose.ui.event.screen.eventTask.EventTaskScreen
import com.zalbevia.teacher.compose.ui.event.screen.importRule.ImportRuleScreen

/**
 * The screens of the event flow, starting at the event list. The info and share-picture screens
 * get the activity as the owner of their shared picture view model.
 */
@Composable
fun EventNavHost(navController: NavHostController) {
    // Read before NavHost, where the local is still the outer owner; inside a destination it would
    // be that back stack entry's own owner. checkNotNull throws IllegalStateException when no
    // owner is provided.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current)
    NavHost(navController = navController, startDestination = Screen.EventList.route) {
        composable(Screen.EventList.route) {
            EventListScreen(navController)
        }
        composable(Screen.EventPublishHome.route) {
            EventPublishHomeScreen(navController)
        }
        composable(Screen.ChooseAddWay.route) {
            ChooseAddWayScreen(navController)
        }
        // Arguments are read as strings: a route navigated with its placeholder left in reads as
        // the default. Only the add-way screen's quick import from a book leaves it in: a batch.
        composable(
            Screen.ChooseBook.route,
            arguments = listOf(navArgument("isBatch") {
                // The book screen parses this with toBoolean: only "true" in any letter case is
                // true, and other text or absent arguments give false.
                type = NavType.StringType
                defaultValue = "true"
            })
        ) { entry ->
            ChooseBookScreen(navController, entry.arguments?.getString("isBatch").toBoolean())
        }
        // The topic screen parses differently: a bookId that is not a whole number becomes 0, and
        // isBatch uses toBooleanStrictOrNull, so only an exact "false" turns batch off, while
        // "False" or "no" read as true.
        composable(
            Screen.ChooseTopicScreen.route,
            arguments = listOf(
                navArgument("bookId") {
                    type = NavType.StringType
                    defaultValue = "0"
                },
                navArgument("isBatch") {
                    type = NavType.StringType
                    defaultValue = "true"
                }
            )
        ) { entry ->
            ChooseTopicScreen(
                navController,
                bookId = entry.arguments?.getString("bookId")?.toIntOrNull() ?: 0,
                isBatch = entry.arguments?.getString("isBatch")?.toBooleanStrictOrNull() ?: true
            )
        }
        composable(Screen.ImportRule.route) {
            ImportRuleScreen(navController)
        }
        // Gets the same owner as the share-picture screen below, so both can obtain one view model
        // instance from it.
        composable(Screen.EventInfo.route) {
            EventInfoScreen(navController, viewModelStoreOwner)
        }
        composable(Screen.ChooseSharePicture.route) {
            ChooseSharePictureScreen(navController, viewModelStoreOwner)
        }
        composable(Screen.EventInfoConfirm.route) {
            EventInfoConfirmScreen(navController)
        }
        composable(Screen.EventTask.route) {
            EventTaskScreen(navController)
        }
    }
}
