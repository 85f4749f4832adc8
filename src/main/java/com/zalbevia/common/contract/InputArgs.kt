package com.zalbevia.common.contract

import android.net.Uri

/**
 * What to crop (source), where the cropped image goes (dest) and the aspect ratio to keep.
 */
data class InputArgs(
    val source: Uri,
    val dest: Uri,
    val aspectX: Float,
    val aspectY: Float
)
