/*
 * A tag with optional nested sub-tags and a mutable selection flag.
 */
package com.zalbevia.teacher.compose.data.selectBook

data class BookTag(val id: Int, val title: String, val category: Int,
                   var subTags: List<BookTag> = emptyList(), var isSelected: Boolean = false, val isAll: Boolean = false)
