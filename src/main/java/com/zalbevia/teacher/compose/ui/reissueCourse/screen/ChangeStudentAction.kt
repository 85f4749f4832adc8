/*
 * Passes a student and its new checked state unchanged to the view model's changeOneStudent.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import com.zalbevia.teacher.response.vo.Student

private class ChangeStudentAction(private val viewModel: ReissueCourseViewModel) : (Student, Boolean) -> Unit {
    override fun invoke(student: Student, checked: Boolean) {
        viewModel.changeOneStudent(student, checked)
    }
}
