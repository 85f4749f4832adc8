/*
 * Returns the created event's id, nested inside an EventId object.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class CreateEventResponse(
    val event: EventId
): BaseResponse()
