package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.net.Uri

/**
 * 是否是已经缓存的Uri
 */
private fun isCachedImageUrl(
    imageCacheCosUrls: List<String>
) = { it: Pair<Uri, String> -> it.second // 第二个是元素是COS缓存链接
    .let { url ->
        imageCacheCosUrls.contains(url)
    }
}
