/*
 * Tag click callback that passes the BookTag unchanged to the view model's clickTag.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.compose.data.selectBook.BookTag

internal class SelectBookTagClick(
    private val viewModel: SelectBookViewModel
) : Function1<BookTag, Unit> {
    override fun invoke(p1: BookTag) {
        viewModel.clickTag(p1)
    }
}
