/*
 * Shows a short toast telling the user this content can't be viewed in portrait and asking them to
 * switch to landscape.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context
import android.widget.Toast

internal class ShowPortraitUnsupported(private val context: Context) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "竖版不支持查看该内容，请使用横版查看", Toast.LENGTH_SHORT).show()
    }
}
