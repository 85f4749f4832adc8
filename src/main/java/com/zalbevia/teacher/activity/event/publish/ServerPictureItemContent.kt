/*
 * Renders one grid cell for a server picture URL and marks it selected when serverPickUrls already
 * holds it. Its add and remove handlers are bound to that URL.
 */
package com.zalbevia.teacher.activity.event.publish

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class ServerPictureItemContent(
        private val items: List<String>,
        private val serverPickUrls: MutableList<String>,
        private val localPickImages: MutableList<Uri>,
        private val context: Context,
) {

    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val picUrl = items[index]
        // The add handler also counts local picks toward the shared limit of 20.
        PictureCacheItem(picUrl, serverPickUrls.contains(picUrl), AddServerPictureClick(localPickImages, serverPickUrls, context, picUrl),
                RemoveServerPictureClick(serverPickUrls, picUrl))
    }
}
