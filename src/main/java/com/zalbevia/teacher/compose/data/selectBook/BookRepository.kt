/*
 * Keeps a per-type, newest-first history of selected books as JSON in shared preferences, with one
 * key per book type. Saving reads that type's list, puts the book first with the current time,
 * removes any older entry with the same id, and writes the list back. Reading several types merges
 * their lists, sorts them by save time and trims the result to a limit.
 */
package com.zalbevia.teacher.compose.data.selectBook

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.zalbevia.teacher.response.vo.Book
import com.zalbevia.student.utils.DataUtils
import kotlin.math.min

object BookRepository {

    /**
     * 保存一本书到缓存（会保存到缓存的头部）
     * 如果这本书已经存在就把他提到头部
     */
    fun saveBookHistory(book: Book) {
        val bookList = getBookHistoryByType(book.type)
        // Filtering by id keeps each book at most once per type, so saving a book again moves it
        // to the front with a fresh timestamp.
        val list = listOf(SavedBook(book, System.currentTimeMillis()))
            .plus(bookList.filter { it.book.id != book.id })
        DataUtils.SetPreference(
            Utils.getApp(),
            "com_tiantian_teacher",
            "BOOK_HISTORY_BY_TYPE:${book.type.toInt()}",
            DataUtils.Obj2JsonStr(list)
        )
    }

    /**
     * 获取规定[types]方式的列表
     * [limit] 需要的个数，超出的直接截取
     */
    fun getBookHistoryByTypes(types: List<Byte>, limit: Int = 6): List<Book> {
        var list: List<SavedBook> = emptyList()
        //将多种类型列表合并成一个，然后进行排序
        types.map { getBookHistoryByType(it) }.forEach {
            list = list.plus(it)}
        // Each type's list is ordered only within itself, so the merged list must be sorted again
        // by save time, newest first.
        val sorted = list.sortedByDescending { it.saveTime }
        //保留[limit]个数的书籍
        val bookList = sorted.map { it.book }
        // min keeps subList within range: with 4 saved books and limit 6 all 4 are returned, and
        // with 10 saved books the newest 6 are returned.
        val subList = bookList.subList(0, min(bookList.size, limit))
        return subList
    }


    /**
     * 按照规定类型从缓存获取 Book 列表
     */
    private fun getBookHistoryByType(type: Byte): List<SavedBook> {
        val json = DataUtils.GetPreference(
            Utils.getApp(),
            "com_tiantian_teacher",
            "BOOK_HISTORY_BY_TYPE:${type.toInt()}"
        )
        if (StringUtils.isEmpty(json)) return emptyList()
        // If the stored JSON cannot be parsed, or parsing gives null, the history is empty instead
        // of an exception being thrown.
        return try {
            @Suppress("UNCHECKED_CAST")
            var list = DataUtils.Str2ObjList(json, SavedBook::class.java) as List<SavedBook>?
            if (list == null) list = emptyList()
            list
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

}
