/*
 * Click callback taking a Book: it calls the view model's clickBook with that book and the Context
 * given at construction.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import android.content.Context
import com.zalbevia.teacher.response.vo.Book

internal class SelectBookClickBookWithContext(
    private val viewModel: SelectBookViewModel,
    private val context: Context
) : Function1<Book, Unit> {
    override fun invoke(p1: Book) {
        viewModel.clickBook(context, p1)
    }
}
