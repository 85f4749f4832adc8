/*
 * Click handler that adds its local picture URI to the shared picks unless local and server picks
 * together already number 20.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import android.widget.Toast

internal class AddLocalPictureClick(
        private val localPickImages: MutableList<Uri>, private val serverPickUrls: MutableList<String>, private val context: Context, private val uri: Uri
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        val pickNum = localPickImages.size + serverPickUrls.size
        // With 19 local and 1 server pick, the total of 20 blocks the add and shows a toast.
        if (pickNum >= 20) {
            Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
            return
        }
        localPickImages.add(uri)
    }
}
