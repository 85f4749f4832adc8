/*
 * Carries a list of Step objects as a BaseResponse subclass.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.response.vo.Step

data class StepListResponse(
    val stepList: List<Step>
): BaseResponse()
