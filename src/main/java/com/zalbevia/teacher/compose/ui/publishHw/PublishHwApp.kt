package com.zalbevia.teacher.compose.ui.publishHw

import androidx.compose.runtime.Composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController

/**
 * Root of the publish flow; the controller is remembered so it survives recomposition.
 */
@Composable
fun PublishHwApp() {
    val navController = rememberAnimatedNavController()
    PublishHwNavHost(navController = navController)
}
