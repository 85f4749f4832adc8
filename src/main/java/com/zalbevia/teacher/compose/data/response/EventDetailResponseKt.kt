/*
 * Wraps a single Event as a BaseResponse subclass.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.network.BaseResponse

data class EventDetailResponseKt(
    val event: Event
) : BaseResponse()
