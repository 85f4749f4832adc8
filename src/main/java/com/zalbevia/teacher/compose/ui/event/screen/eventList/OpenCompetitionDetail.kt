/*
 * Click handler that opens the competition detail screen for one event, passing the stored context
 * and the event's id. The event is captured when the handler is built.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import com.zalbevia.teacher.activity.event.EventCompetitionDetailActivity
import com.zalbevia.teacher.response.vo.Event

internal class OpenCompetitionDetail(private val context: Context, private val event: Event) :
    () -> Unit {
    override fun invoke() {
        EventCompetitionDetailActivity.Start(
            context, event.id
        )
    }
}
