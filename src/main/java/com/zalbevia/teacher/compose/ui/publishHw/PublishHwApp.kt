/*
 * Remembers one NavController across recompositions and hands it to PublishHwNavHost.
 */
package com.zalbevia.teacher.compose.ui.publishHw

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

@Composable
fun PublishHwApp() {
    val navController = rememberNavController()
    PublishHwNavHost(navController = navController)
}
