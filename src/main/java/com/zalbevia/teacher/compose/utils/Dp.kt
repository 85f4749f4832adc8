/*
 * Holds one process-wide scale factor and exposes it as Dp and sp extensions, so design sizes
 * follow the device width. The factor is a plain var, not compose state, so UI that is already
 * drawn does not redraw when it changes. It has to be set before screens read it.
 */
package com.zalbevia.teacher.compose.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Width in dp of the design drafts the screens are measured on. */
private const val DESIGN_WIDTH_DP = 375f

/**
 * This is 1 until reCalculateRdbRatio gets a positive width.
 */
private var designRatio = 1f

/**
 * Scale from the design width to this device's smallest screen width; 1 until an activity
 * recalculates it.
 */
val ratio: Float
    get() = designRatio

/** Recomputes [ratio] from the configuration's smallest screen width (teacher BaseActivity). */
fun reCalculateRdbRatio(smallestScreenWidthDp: Int) {
    // A zero or negative width is ignored, and the previous factor is kept.
    if (smallestScreenWidthDp > 0) {
        // For example, a smallest width of 411 gives 411 / 375 ≈ 1.096, so 16.rsp becomes about
        // 17.5 sp.
        designRatio = smallestScreenWidthDp / DESIGN_WIDTH_DP
    }
}

/** A design-draft length in dp, scaled by [ratio]. */
val Int.ratio: Dp
    get() = (this * designRatio).dp

/** Same as [Int.ratio]: a design-draft length in dp, scaled to the device. */
val Int.rdp: Dp
    get() = (this * designRatio).dp

/** A design-draft text size in sp, scaled by [ratio]. */
val Int.rsp: TextUnit
    get() = (this * designRatio).sp
