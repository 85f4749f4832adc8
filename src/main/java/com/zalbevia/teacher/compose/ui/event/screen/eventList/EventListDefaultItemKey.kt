package com.zalbevia.teacher.compose.ui.event.screen.eventList

// Default content type for list items: always null
internal object EventListDefaultItemKey : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same default value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
