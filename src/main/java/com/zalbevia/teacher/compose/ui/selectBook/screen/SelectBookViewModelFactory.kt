/*
 * Builds a SelectBookViewModel from the given entrance type and fromRn flag, whatever class is
 * requested, and leaves the history limit at its default.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalbevia.teacher.compose.data.publishHw.EntranceType

class SelectBookViewModelFactory(
    private val entranceType: EntranceType,
    private val fromRn: Boolean,
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SelectBookViewModel(entranceType, fromRn) as T
    }
}
