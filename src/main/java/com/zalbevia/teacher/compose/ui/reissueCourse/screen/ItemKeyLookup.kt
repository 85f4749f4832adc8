/*
 * Returns the key computed for the item at a list index. An out-of-range index throws.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

private class ItemKeyLookup<T>(
    private val key: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
