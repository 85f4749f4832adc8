package com.zalbevia.teacher.compose.data.selectBook

import com.zalbevia.teacher.response.vo.Book

/**
 * 专门用来记录保存的书籍，以及时间，这是为了满足排序
 */
data class SavedBook(val book: Book, val saveTime: Long)
