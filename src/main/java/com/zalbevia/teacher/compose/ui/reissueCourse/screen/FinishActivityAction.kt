/*
 * Closes the current screen. The context must be an Activity, or the cast throws.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import android.app.Activity
import android.content.Context

private class FinishActivityAction(private val context: Context): () -> Unit {
    override fun invoke() {
        (context as Activity).finish()
    }
}
