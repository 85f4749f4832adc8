/*
 * Compose root: remembers one NavController across recompositions and passes it to EventNavHost.
 */
@file:JvmName("EventAppKt")

package com.zalbevia.teacher.compose.ui.event

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

@Composable
fun EventApp() {
    val navController = rememberNavController()

    EventNavHost(navController)
}
