/*
 * Fixed route strings the publishHw nav host registers and screens navigate by.
 */
package com.zalbevia.teacher.compose.ui.publishHw

sealed class Screen(val route: String) {
    object Home : Screen("Home")
    object More : Screen("More")
    object Manage : Screen("Manage")
}
