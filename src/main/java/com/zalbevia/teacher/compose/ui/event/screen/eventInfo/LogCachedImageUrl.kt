/*
 * Logs a pair's second element at info level and returns the first, the Uri.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.net.Uri
import android.util.Log

private const val EventInfoViewModelTAG = "EventInfoScreen"

private val LogCachedImageUrl = { it: Pair<Uri, String> ->
    Log.i(
        EventInfoViewModelTAG, "EventInfoScreen -> second: ${it.second}",
    ); it.first
}
