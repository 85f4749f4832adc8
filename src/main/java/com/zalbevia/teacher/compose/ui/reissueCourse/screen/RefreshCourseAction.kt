/*
 * Forwards a refresh request, which takes no arguments, to the view model's refresh.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

private class RefreshCourseAction(private val viewModel: ReissueCourseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
