/*
 * Reads the stored book entries of type PUBLISH_TYPE once, when the view model is built, and
 * exposes them as a state flow.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseBook

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.zalbevia.teacher.manager.TeacherManager
import com.zalbevia.teacher.manager.vo.BookWithType
import kotlinx.coroutines.flow.MutableStateFlow

class ChooseBookViewModel: ViewModel() {

    /**
     * Declared above init so it is already 1 when init reads it.
     */
    val PUBLISH_TYPE = 1

    /**
     * Starts empty, but init replaces it before any collector can subscribe.
     */
    val bookHistories = MutableStateFlow<List<BookWithType>>(emptyList())
    init {
        // Only keep stored entries that still have a book attached
        bookHistories.value = TeacherManager.GetInstance(Utils.getApp()).getStoredBookWithType(PUBLISH_TYPE).filter { it.book != null }
    }
}
