/*
 * Reports whether the combined count of local and server picks is still below 20, and shows a
 * toast when it is not. It only reads the two lists.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import android.widget.Toast

// Allows picking more only while fewer than 20 pictures are chosen in total.
internal class PictureLimitCheck(
        private val localPickImages: MutableList<Uri>,
        private val serverPickUrls: MutableList<String>,
        private val context: Context,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val pickNum = localPickImages.size + serverPickUrls.size
        // With 12 local and 8 server picks the sum is 20, so this returns false.
        if (pickNum < 20) {
            return true
        }
        Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
        return false
    }
}
