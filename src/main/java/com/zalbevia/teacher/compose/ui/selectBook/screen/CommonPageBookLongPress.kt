/*
 * Binds one book to a long-press callback and passes its id, as CommonPageBookHold does.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.response.vo.Book

internal class CommonPageBookLongPress(private val onLongPressBook: (Int) -> Unit, private val book: Book) : () -> Unit {
    override fun invoke() {
        onLongPressBook(book.id)
    }
}
