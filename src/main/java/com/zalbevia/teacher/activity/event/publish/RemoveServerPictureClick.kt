/*
 * Removes this handler's URL from the server picks on click and ignores the argument.
 */
package com.zalbevia.teacher.activity.event.publish

internal class RemoveServerPictureClick(private val serverPickUrls: MutableList<String>, private val picUrl: String) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        serverPickUrls.remove(picUrl)
    }
}
