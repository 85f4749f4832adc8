/*
 * Holds a visibility flag, the HwTypeAndMode options list and a click listener in Compose state,
 * starting hidden, empty and null, so reading composables recompose on each change.
 */
package com.zalbevia.student.compose.ui.bookdetail.hwTypeModeSelectScreen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.zalbevia.student.activity.book.BookDetailActivity
import com.zalbevia.student.response.vo.HwTypeAndMode

class HwTypeModeSelectStateHolder {
    var visible by mutableStateOf(false)
    var typeAndModes by mutableStateOf<List<HwTypeAndMode>>(emptyList())
    var onClickTypeAndMode: BookDetailActivity.HwTypeAndModeClickListener? by mutableStateOf(null)
}
