/*
 * Click handler that removes its URI from the local picks and ignores the click argument.
 */
package com.zalbevia.teacher.activity.event.publish

import android.net.Uri

internal class RemoveLocalPictureClick(private val localPickImages: MutableList<Uri>, private val uri: Uri) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        localPickImages.remove(uri)
    }
}
