/*
 * Maps a book to its id, the same mapping as CommonPageBookIdKey.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.response.vo.Book

internal object CommonPageBookIdSelector : (Book) -> Any {
    override fun invoke(book: Book) =
        book.id
}
