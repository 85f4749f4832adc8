/*
 * Sets launchSingleTop so that navigating to the destination already on top reuses it instead of
 * stacking a copy.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

import androidx.navigation.NavOptionsBuilder

private object LaunchSingleTopOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
