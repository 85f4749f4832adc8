/*
 * Renders one lazy-grid book cell chosen by index, showing its cover and name. Taps report the
 * whole book and long presses report only its id, through the two callbacks given at construction.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.compose.ui.common.BookItem
import com.zalbevia.teacher.response.vo.Book

internal class CommonPageBookItem(private val items: List<Book>, private val onClickBook: (Book) -> Unit,
                                 private val onLongPressBook: (Int) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // i must lie within the bounds of items, since list indexing throws otherwise.
        val book = items[i]
        val bookItem = book.info
        BookItem(
            item = bookItem,
            url = book.coverUrl,
            hideName = false,
            onTap = {
                onClickBook(book)
            },
            onLongPress = {
                onLongPressBook(book.id)
            },
        )
    }
}
