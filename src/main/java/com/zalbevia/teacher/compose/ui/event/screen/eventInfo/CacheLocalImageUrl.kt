package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import android.net.Uri
import com.zalbevia.common.utils.ImageKtUtils

/**
 * Uri缓存为COS链接
 */
private fun cacheLocalImageUrl(
    context: Context,
) = { it: Uri -> it to ImageKtUtils.getCacheLocalImageCosUrl(context, it) }
