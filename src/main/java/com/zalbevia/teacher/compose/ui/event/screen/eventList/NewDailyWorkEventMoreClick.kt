/*
 * Adapts a two-argument "more" callback into a no-argument click handler bound to one event, so
 * the list can pass it where a plain () -> Unit is expected.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import com.zalbevia.teacher.response.vo.Event

internal class NewDailyWorkEventMoreClick(
    private val clickMore: (event: Event, source: Byte) -> Unit,
    private val event: Event,
) :
    () -> Unit {
    /**
     * Passes the event's own status as the source byte to the callback.
     */
    override fun invoke() {
        clickMore(event, event.status);
    }
}
