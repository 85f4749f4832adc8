package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Holds the confirm button content as one shared lambda, so each recomposition reuses the same
 * instance.
 */
internal object ComposableSingletons {
    // Content of the confirm button on the reissue course screen
    val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "确认补发")
    }
}
