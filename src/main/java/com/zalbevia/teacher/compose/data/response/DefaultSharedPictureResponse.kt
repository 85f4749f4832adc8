/*
 * Carries a list of default share picture URL strings.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class DefaultSharedPictureResponse(
    val defaultSharePictureUrls: List<String>
): BaseResponse()
