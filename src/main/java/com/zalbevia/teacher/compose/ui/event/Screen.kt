/*
 * Navigation destinations for the event flow; each object's route is the pattern the nav host
 * matches, and {name} segments are argument placeholders that callers fill in when navigating.
 */
package com.zalbevia.teacher.compose.ui.event

sealed class Screen(val route: String) {
    // home
    object ChooseAddWay : Screen("ChooseAddWayScreen")

    object ChooseBook : Screen("ChooseBook?isBatch={isBatch}")

    object ImportRule : Screen("ImportRule")

    // main

    object EventInfo : Screen("EventInfo")

    object ChooseTopicScreen : Screen("ChooseTopicScreen?bookId={bookId}?isBatch={isBatch}")

    object ChooseSharePicture : Screen("ChooseSharePicture")

    object EventInfoConfirm : Screen("EventInfoConfirm")

    object EventPublishHome : Screen("EventPublishHome")

    object EventTask : Screen("EventTask")

    object EventList : Screen("EventList")
}
