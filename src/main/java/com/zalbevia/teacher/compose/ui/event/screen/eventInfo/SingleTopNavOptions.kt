/*
 * Navigation options that avoid stacking a duplicate of the top destination.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import androidx.navigation.NavOptionsBuilder

private val SingleTopNavOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
