/*
 * Sends a checkbox's new checked state straight to the view model's changeAllStudent.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

private class ChangeAllStudentsAction(private val viewModel: ReissueCourseViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.changeAllStudent(checked)
    }
}
