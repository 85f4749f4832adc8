/*
 * Gives the content type for a grid index by applying contentType to items[index]; an out-of-range
 * index throws.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
