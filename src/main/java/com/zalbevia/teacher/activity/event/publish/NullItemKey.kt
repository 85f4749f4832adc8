/*
 * A key or content-type function that returns null for any item.
 */
package com.zalbevia.teacher.activity.event.publish

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
