/*
 * Keeps two nullable click listeners in Compose state so composables that read them recompose
 * whenever the activity assigns or replaces them.
 */
package com.zalbevia.student.compose.ui.bookdetail.addAllToMoErDuoScreen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.zalbevia.student.activity.book.BookDetailActivity

class AddAllToMoErDuoStateHolder {
    var onClickAddToAll: BookDetailActivity.ClickListener? by mutableStateOf(null)
    var onClickAddToList: BookDetailActivity.ClickListener? by mutableStateOf(null)
}
