/*
 * Holds a book tag from a response, with optional nested sub-tags, and converts it into a BookTag.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.compose.data.selectBook.BookTag

data class BookTagVo(
    val id: Int,
    val name: String,
    val category: Int,
    val subTags: List<BookTagVo>?
) {
    fun toBookTag(): BookTag {
        // Converts sub-tags recursively at every depth, and a null sub-tag list becomes an empty
        // list.
        return BookTag(id, name, category, subTags?.map { it.toBookTag() } ?: emptyList())
    }
}
