package com.zalbevia.teacher.compose.data.publishHw

/**
 * desc 可搜索的书的业务类型
 * @see Book.TYPE_CLICK_READ
 * @see Book.TYPE_HORIZONTAL_IMAGE_READ
 * @see Book.TYPE_MIX
 */
enum class BookSearchType(val value: String) {
    /**
     * value is the display label for each search type.
     */
    CLICK_READ("点读"),
    LISTEN_READ("听读"),
    DUB("配音"),
    TEXT_BOOK_EXERCISES("习题"),
    CHILDREN_SONG("儿歌")
}
