/*
 * Maps a list position to a content type by applying the given extractor to the event at that
 * index.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import com.zalbevia.teacher.response.vo.Event

internal class EventListContentType(
    private val contentType: Event.() -> Any?,
    private val items: List<Event>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        // The index must fall inside items, otherwise the list lookup throws instead of returning
        // null.
        return contentType(items[idx])
    }
}
