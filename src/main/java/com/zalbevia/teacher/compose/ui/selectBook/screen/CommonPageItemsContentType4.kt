/*
 * Adapts an item-level content-type function to the index-based form the grid calls.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

class CommonPageItemsContentType4(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
