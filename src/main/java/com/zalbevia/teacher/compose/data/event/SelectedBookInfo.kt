/*
 * Holds the chosen GradeBook with nullable book-type and publish-type codes, plus a canJump flag
 * that starts false.
 */
package com.zalbevia.teacher.compose.data.event

import com.zalbevia.teacher.response.vo.GradeBook

data class SelectedBookInfo(var gradeBook: GradeBook? = null,
                            var bookType: Byte? = null,
                            var publishType: Int? = null,
                            var canJump: Boolean = false)
