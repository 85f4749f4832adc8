/*
 * Holds the width-based scale factor that compose layouts multiply their dp and sp sizes by, taken
 * from the system display metrics.
 */
package com.zalbevia.student.compose.utils

import android.content.res.Resources
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Width of the screen the compose layouts were designed for, in dp. */
private const val DESIGN_WIDTH_DP = 375f

/**
 * Screen width over the design width: sizes written for the 375dp design are multiplied by it, so
 * layouts keep their proportions on wider and narrower screens.
 */
val ratio: Float by lazy {
    // widthPixels divided by density gives the width in dp. For example, 1080px at density 2.75 is
    // about 392.7dp, which gives a ratio of about 1.047. The value is computed on first read and
    // kept from then on.
    val metrics = Resources.getSystem().displayMetrics
    metrics.widthPixels / metrics.density / DESIGN_WIDTH_DP
}

/** A text size in sp scaled by [ratio]; 16.rsp is 16sp on the design screen. */
val Int.rsp: TextUnit
    get() = (this * ratio).sp
