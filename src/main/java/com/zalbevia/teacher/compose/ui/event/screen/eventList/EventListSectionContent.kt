package com.zalbevia.teacher.compose.ui.event.screen.eventList

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope
import com.zalbevia.teacher.response.vo.Event

/**
 * Fills a lazy list with one row per event, followed by a single refresh footer row.
 */
internal class EventListSectionContent(
    val events: List<Event>,
    val clickMore: (Event, Byte) -> Unit,
    val context: Context,
    val swipeToRefresh: SwipeToRefreshScope
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {

        //活动列表
        lazyColumn.items(events) { event ->
            EventListItemContent(event, clickMore = clickMore, context = context)
        }

        //刷新footer
        lazyColumn.item {
            EventListSectionFooter(swipeToRefresh = swipeToRefresh)
        }
    }
}
