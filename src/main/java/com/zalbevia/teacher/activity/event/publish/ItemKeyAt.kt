/*
 * Turns a grid index into the key of the item at that index.
 */
package com.zalbevia.teacher.activity.event.publish

private class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
