/*
 * Turns an index into a key by applying the item-level key function to items[index].
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

class CommonPageItemsKey2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
