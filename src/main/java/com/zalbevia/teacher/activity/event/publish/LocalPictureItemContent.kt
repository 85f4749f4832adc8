/*
 * Renders one grid cell for a local image and marks it selected when localPickImages already holds
 * it. Its add and remove handlers are bound to that URI and the shared lists.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class LocalPictureItemContent(
        private val items: List<Uri>,
        private val localPickImages: MutableList<Uri>,
        private val serverPickUrls: MutableList<String>,
        private val context: Context,
) {

    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val uri = items[index]
        // Selection is checked against localPickImages, the shared picks, not against items, the
        // list being shown.
        PictureCacheItem(uri, localPickImages.contains(uri), AddLocalPictureClick(localPickImages, serverPickUrls, context, uri),
                RemoveLocalPictureClick(localPickImages, uri))
    }
}
