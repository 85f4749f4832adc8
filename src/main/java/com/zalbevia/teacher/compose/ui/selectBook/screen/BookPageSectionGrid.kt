/*
 * Adds a book section to a lazy grid. It adds one cell per book, showing the cover and reporting
 * taps with the whole book. Filler cells then complete the last three-column row, followed by a
 * 30dp spacer and the load-more indicator from the swipe-to-refresh scope.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.ui.common.BookItem
import com.zalbevia.teacher.compose.ui.components.SwipeToRefreshScope
import com.zalbevia.teacher.response.vo.Book

internal class BookPageSectionGrid(
    private val books: List<Book>,
    private val onClickBook: (Book) -> Unit,
    private val swipeToRefreshScope: SwipeToRefreshScope,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // Each cell is keyed by its book id, so ids must be unique within books, because a lazy
        // grid rejects duplicate keys.
        grid.items(
            count = books.size,
            key = { i -> books[i].id },
        ) { i ->
            val book = books[i]
            val bookItem = book.info
            BookItem(
                item = bookItem,
                url = book.coverUrl,
                onTap = {
                    onClickBook(book)
                },
            )
        }

        // Fill up the last row of the three-column grid
        if (books.size % 3 != 0) {
            // For example, 7 books leave 7 % 3 = 1 cell in the last row, so 3 - 1 = 2 invisible
            // spacers fill it. The spacer and indicator below then start a new row.
            grid.items(count = 3 - books.size % 3) {
                Spacer(modifier = Modifier.width(1.dp))
            }
        }

        grid.item {
            Spacer(modifier = Modifier.size(30.dp))
        }

        grid.item {
            swipeToRefreshScope.loadMoreIndicator()
        }
    }

}
