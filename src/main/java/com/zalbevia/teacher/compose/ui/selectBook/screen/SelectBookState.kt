/*
 * Bundles the book-selection screen's state into one value: loading, refresh and paging flags, the
 * main, collection and history book lists, the tag list and a search-type tag.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import com.zalbevia.teacher.compose.data.selectBook.BookTag
import com.zalbevia.teacher.response.vo.Book

/**
 * Only searchTypeTag has no default, so every construction must pass one; a copy() call keeps the
 * fields it does not name.
 */
data class SelectBookState(
    val isLoadingMore: Boolean = false,
    val isRefreshSuccess: Boolean = false,
    val isCollectionSuccess: Boolean = false,
    val isTagsLoading: Boolean = false,
    val isLoading: Boolean = false,
    val books: List<Book> = emptyList(),
    val collectionBooks: List<Book> = emptyList(),
    val historyBooks: List<Book> = emptyList(),
    val tags: List<BookTag> = emptyList(),
    val searchTypeTag: BookTag,
    val isBookListEmpty: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasMore: Boolean = false
)
