/*
 * Carries a single Step object as a BaseResponse subclass.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.response.vo.Step

data class StepResponse(
    val step: Step
): BaseResponse()
