/*
 * Binds one book to a tap callback, so a no-argument call reports that book.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.response.vo.Book

internal class CommonPageBookTap(private val onClickBook: (Book) -> Unit, private val book: Book) : () -> Unit {
    override fun invoke() {
        onClickBook(book)
    }
}
