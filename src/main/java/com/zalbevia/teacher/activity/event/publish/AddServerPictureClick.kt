/*
 * Click handler that adds its server picture URL to the shared picks unless local and server picks
 * together already number 20.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import android.widget.Toast

internal class AddServerPictureClick(
        private val localPickImages: MutableList<Uri>, private val serverPickUrls: MutableList<String>, private val context: Context, private val picUrl: String
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        val pickNum = localPickImages.size + serverPickUrls.size
        if (pickNum >= 20) {
            Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
            return
        }
        // Once the limit check passes, the URL is appended to the list, and the argument passed to
        // invoke is ignored.
        serverPickUrls.add(picUrl)
    }
}
