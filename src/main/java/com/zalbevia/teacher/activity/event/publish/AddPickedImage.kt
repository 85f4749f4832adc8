/*
 * Calls the picture model's default-cache step, then appends the picked URI to the caller's list.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import com.zalbevia.teacher.viewmodel.event.PictureViewModel

suspend fun addPickedImage(
    model: PictureViewModel,
    context: Context,
    localPickImages: MutableList<Uri>,
    uri: Uri
) {
    model.getDefaultCache(context)
    val mutableList = localPickImages.toMutableList()
    mutableList?.run {
        add(uri)
    }
    // Refilling in place keeps the caller's list reference.
    localPickImages.clear()
    mutableList?.run {
        localPickImages.addAll(this)
    }
}
