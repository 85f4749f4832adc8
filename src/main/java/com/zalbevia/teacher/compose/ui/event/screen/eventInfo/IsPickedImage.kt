package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.net.Uri

/**
 * 是否是已经选中的Uri
 */
private fun isPickedImage(
    cachePickImages: List<Uri>
) = { it: Uri ->
    cachePickImages.contains(it)
}
