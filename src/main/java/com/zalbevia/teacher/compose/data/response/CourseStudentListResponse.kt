/*
 * Carries a total student count alongside a list of wrapped students.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class CourseStudentListResponse(
    val totalCount: Int,
    val students: List<StudentWrapper>
): BaseResponse()
