/*
 * Wraps a list of AudioItemSimple player entries returned as a BaseResponse.
 */
package com.zalbevia.student.response

import com.zalbevia.student.compose.data.audioplayer.AudioItemSimple
import com.zalbevia.student.network.BaseResponse

data class MoErDuoPlayerListResponse(
    val playerList: List<AudioItemSimple>
) : BaseResponse()
