/*
 * Fills a lazy column with one row per event, all drawn by a single EventListItemContent built
 * once per call. A footer row tied to the swipe-to-refresh scope is added after the event rows, so
 * it comes last.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope

import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope
import com.zalbevia.teacher.response.vo.Event

internal class EventListSectionContent(
    val events: List<Event>,
    val clickMore: (Event, Byte) -> Unit,
    val context: Context,
    val swipeToRefresh: SwipeToRefreshScope
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {

        //活动列表
        val itemContent = EventListItemContent(events, clickMore = clickMore, context = context)
        // Each row passes its index to the shared item content.
        lazyColumn.items(events.size) { index ->
            itemContent(this, index)
        }

        //刷新footer
        lazyColumn.item {
            EventListSectionFooter(swipeToRefresh = swipeToRefresh)
        }
    }
}
