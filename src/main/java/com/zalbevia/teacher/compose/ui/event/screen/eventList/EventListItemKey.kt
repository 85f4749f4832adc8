/*
 * Produces the lazy-list key for a position by applying the supplied key extractor to the event at
 * that index.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import com.zalbevia.teacher.response.vo.Event

internal class EventListItemKey(
    private val key: Event.() -> Any,
    private val items: List<Event>,

    ) : (Int) -> Any {
    override fun invoke(idx: Int): Any {
        return key(items[idx])
    }
}
