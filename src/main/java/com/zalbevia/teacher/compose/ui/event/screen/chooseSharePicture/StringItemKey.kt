/*
 * Gives the key for a grid index by applying key to items[index].
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

class StringItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
