/*
 * Forwards the chosen BookTag to the view model's clickSearchType without changing it.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.compose.data.selectBook.BookTag

internal class SelectBookSearchTypeChange(
    private val viewModel: SelectBookViewModel
) : Function1<BookTag, Unit> {
    override fun invoke(p1: BookTag) {
        viewModel.clickSearchType(p1)
    }
}
