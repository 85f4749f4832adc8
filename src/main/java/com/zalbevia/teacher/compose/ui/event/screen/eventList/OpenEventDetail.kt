/*
 * Click handler that starts the event detail activity for the captured event, identified by its id
 * and launched from the stored context.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import com.zalbevia.teacher.activity.event.EventDetailActivity
import com.zalbevia.teacher.response.vo.Event

internal class OpenEventDetail(private val context: Context, private val event: Event) :
    () -> Unit {
    override fun invoke() {
        EventDetailActivity.Start(context, event.id)
    }
}
