/*
 * Holds only a Long id, and also extends BaseResponse itself.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class EventId(
    val id: Long
) : BaseResponse()
