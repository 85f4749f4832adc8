/*
 * The same single-top option: an existing top destination is reused rather than a duplicate being
 * pushed.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventPublishHome

import androidx.navigation.NavOptionsBuilder

private object LaunchSingleTopOptions2 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
