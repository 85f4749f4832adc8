/*
 * Turns an entrance kind into the book categories it may search, then each category into Book type
 * bytes. Callers pass the same entrance into getBookTypes, because the LISTEN_READ result depends
 * on it. JvmName sets the Java class name that holds these functions.
 */
@file:JvmName("PublishHwKt")

package com.zalbevia.teacher.compose.data.publishHw

import com.zalbevia.teacher.response.vo.Book

fun EntranceType.getBookSearchTypes(): List<BookSearchType> {
    return when (this) {
        EntranceType.CLICK_READ -> listOf(BookSearchType.CLICK_READ)
        EntranceType.LISTEN_READ -> listOf(BookSearchType.LISTEN_READ)
        EntranceType.DUB -> listOf(BookSearchType.DUB)
        EntranceType.TEXT_BOOK_EXERCISES -> listOf(BookSearchType.TEXT_BOOK_EXERCISES)
        // IMMERSION is the only entrance that yields several categories, and its list never
        // includes TEXT_BOOK_EXERCISES.
        EntranceType.IMMERSION -> listOf(
            BookSearchType.CLICK_READ,
            BookSearchType.LISTEN_READ,
            BookSearchType.DUB,
            BookSearchType.CHILDREN_SONG
        )

        else -> listOf(BookSearchType.CLICK_READ)
    }
}

fun BookSearchType.getBookTypes(
    entranceType: EntranceType
): List<Byte> {
    return when (this) {
        BookSearchType.CLICK_READ -> listOf(Book.TYPE_CLICK_READ)
        // For example, LISTEN_READ under a DUB entrance gives three types,
        // TYPE_HORIZONTAL_IMAGE_READ, 5 and 6, while under IMMERSION it gives two.
        BookSearchType.LISTEN_READ -> when (entranceType) {
            // immersion entrance leaves out type 5
            EntranceType.IMMERSION -> listOf(
                Book.TYPE_HORIZONTAL_IMAGE_READ,
                6
            )

            else -> listOf(
                Book.TYPE_HORIZONTAL_IMAGE_READ,
                5,
                6
            )
        }

        BookSearchType.DUB -> listOf(Book.TYPE_DUB)
        BookSearchType.CHILDREN_SONG -> listOf(4)
        BookSearchType.TEXT_BOOK_EXERCISES -> listOf(Book.TYPE_MIX)
    }
}
