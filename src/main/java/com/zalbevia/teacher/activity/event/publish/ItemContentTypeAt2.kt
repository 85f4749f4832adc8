/*
 * Returns the content type that the function computes for the item at a given index.
 */
package com.zalbevia.teacher.activity.event.publish

private class ItemContentTypeAt2(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
