package com.zalbevia.teacher.response

import com.zalbevia.teacher.network.BaseResponse

/**
 * 提交改作业DTO
 *
 * nextStudentHwId：学生下一份作业ID，可为空
 */
data class SubmitJudgeResponse (
    val nextStudentHwId: Long?
) : BaseResponse()
