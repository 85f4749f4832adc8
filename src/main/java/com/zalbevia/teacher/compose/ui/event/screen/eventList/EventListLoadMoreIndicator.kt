/*
 * Draws the load-more indicator of the held SwipeToRefreshScope as the content of a lazy-list
 * item, so the list itself need not know how that indicator is drawn.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope

internal class EventListLoadMoreIndicator(private val scope: SwipeToRefreshScope) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        scope.loadMoreIndicator()
    }
}
