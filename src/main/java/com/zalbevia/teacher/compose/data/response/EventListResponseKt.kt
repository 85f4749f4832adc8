/*
 * Carries a list of events plus a totalCount that is kept as its own field rather than taken from
 * the list size.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.network.BaseResponse

data class EventListResponseKt(
    val events: List<Event>,
    val totalCount: Int
) : BaseResponse()
