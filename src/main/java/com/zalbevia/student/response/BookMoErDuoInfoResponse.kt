/*
 * Wraps the list of LessonAudio entries delivered in this BaseResponse subtype.
 */
package com.zalbevia.student.response

import com.zalbevia.student.network.BaseResponse

data class BookMoErDuoInfoResponse(
    val lessonAudios: List<LessonAudio>
) : BaseResponse()
