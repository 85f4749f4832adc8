/*
 * Wraps one Student and, unlike the classes around it, does not extend BaseResponse.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.response.vo.Student

data class StudentWrapper(
    val student: Student
)
