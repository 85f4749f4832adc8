/*
 * A click handler that opens the event search screen through EventSearchActivity.Start using the
 * stored context.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import com.zalbevia.teacher.activity.event.EventSearchActivity

internal class SearchBoxNoRippleClickable(val context: Context) : () -> Unit {
    override fun invoke() {
        EventSearchActivity.Start(context)
    }
}
