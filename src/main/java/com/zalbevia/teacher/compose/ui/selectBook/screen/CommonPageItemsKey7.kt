/*
 * Gives the grid a key per index by passing that index's item to the key function.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

class CommonPageItemsKey7(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
