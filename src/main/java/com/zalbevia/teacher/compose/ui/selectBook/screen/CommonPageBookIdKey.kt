/*
 * Supplies a book's id as its key for lazy items.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.response.vo.Book

internal object CommonPageBookIdKey : (Book) -> Any {
    override fun invoke(book: Book) =
        book.id
}
