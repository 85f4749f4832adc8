/*
 * Supplies one composable overlay whose corner radius, padding, gap, spinner and text size are all
 * multiplied by the shared ratio helpers, so it scales with screen width like the other compose
 * screens.
 */
package com.zalbevia.student.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp

/**
 * Full-screen loading overlay: a spinner with an optional message in a dark rounded box. It takes
 * every tap, so the screen below cannot be used while it shows. Unless isTransparent, the screen
 * behind is dimmed.
 */
@Composable
fun Loading(msg: String = "", isTransparent: Boolean = false) {
    // fillMaxSize fills the parent, so the overlay covers the whole screen only when it is placed
    // over the screen's root layout. The click handler is empty: it consumes taps and shows no
    // ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (isTransparent) Color.Transparent else Color.Black.copy(alpha = 0.3f))
            .noRippleClickable { },
        contentAlignment = Alignment.Center
    ) {
        // The inner box keeps its 0.7 alpha black even when isTransparent is set, so the spinner
        // stays readable on any background. On a 390dp-wide screen ratio is 1.04, so the 20dp
        // padding becomes 20.8dp.
        Column(
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape((10 * ratio).dp))
                .padding((20 * ratio).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy((10 * ratio).dp)
        ) {
            CircularProgressIndicator(
                color = Color.White,
                strokeWidth = (3 * ratio).dp,
                modifier = Modifier.size((36 * ratio).dp)
            )
            // With the default empty msg only the spinner is laid out, so the column has one child
            // and spacedBy adds no gap.
            if (msg.isNotEmpty()) {
                Text(text = msg, color = Color.White, fontSize = 14.rsp)
            }
        }
    }
}
