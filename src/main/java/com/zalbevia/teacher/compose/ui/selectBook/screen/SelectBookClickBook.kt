/*
 * Forwards a tapped book to the view model's clickBook, adding the Context held by the instance,
 * so callers only need to supply the Book.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import android.content.Context
import com.zalbevia.teacher.response.vo.Book

internal class SelectBookClickBook(
    private val viewModel: SelectBookViewModel,
    private val context: Context
) : Function1<Book, Unit> {
    override fun invoke(p1: Book) {
        viewModel.clickBook(context, p1)
    }
}
