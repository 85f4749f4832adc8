/*
 * Draws one lazy-grid cell: the item at the given index is cast to Book and shown with BookItem,
 * and taps and long presses on it go to the callbacks held by the instance.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.compose.ui.common.BookItem
import com.zalbevia.teacher.response.vo.Book

class CommonPageItemsContent5(
    private val items: List<Any?>,
    private val onClickBook: (Book) -> Unit,
    private val onLongPressBook: (Book) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // Every index that reaches this line must hold a Book, or the cast fails.
        val book = items[i] as Book
        BookItem(
            book.info,
            book.coverUrl,
            true,
            CommonPageBookClick(onClickBook, book),
            { onLongPressBook(book) }
        )
    }
}
