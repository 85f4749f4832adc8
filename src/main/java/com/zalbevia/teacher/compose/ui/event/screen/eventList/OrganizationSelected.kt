/*
 * Handles an organization choice by navigating the held NavController to the EventPublishHome
 * route, the same destination for every selection.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import androidx.navigation.NavController

import com.zalbevia.teacher.compose.ui.event.Screen
import com.zalbevia.teacher.response.vo.Organization

internal class OrganizationSelected(private val navController: NavController) :
    (Organization) -> Unit {
    override fun invoke(organization: Organization) {
        navController.navigate(Screen.EventPublishHome.route)
    }
}
