/*
 * Maps a grid index to a content type by applying the function to that index's item.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

class CommonPageItemsContentType9(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
