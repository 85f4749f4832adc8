/*
 * Carries top-level BookTagVo entries, and each entry may hold nested sub-tags.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class GetBookTagsResponse(
    val tags: List<BookTagVo>
): BaseResponse()
