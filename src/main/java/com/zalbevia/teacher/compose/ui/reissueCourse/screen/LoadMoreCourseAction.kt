/*
 * Forwards a load-more request, which takes no arguments, to the view model's loadMore.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

private class LoadMoreCourseAction(private val viewModel: ReissueCourseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadMore()
    }
}
