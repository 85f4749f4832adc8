/*
 * Builds ReissueCourseViewModel with a course id fixed when the factory is created.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Passes the course id into the ViewModel.
 */
class ReissueCourseViewModelFactory(
    private val courseId: Long,
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so this factory only serves requests for
        // ReissueCourseViewModel.
        return ReissueCourseViewModel(courseId) as T
    }
}
