/*
 * Builds a cached drawing step that paints a dashed border behind the content. The sizes are
 * scaled by ratio and converted to pixels once, inside the cache scope.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.teacher.compose.utils.ratio

class UploadImageButtonDrawCache : Function1<CacheDrawScope, DrawResult> {

    override fun invoke(drawWithCache: CacheDrawScope): DrawResult {
        return drawWithCache.run {
            // Example: with ratio 1 and a density of 2, the stroke is 2 px, the dashes 10 px and
            // the gaps 8 px.
            val width = ratio * 1.dp
            val strokeWidth = width.toPx()

            val dashLength = ratio * 5.dp
            val dashLengthPx = dashLength.toPx()

            val gapLength = ratio * 4.dp
            val gapLengthPx = gapLength.toPx()

            onDrawBehind(DashedBorderDrawer(strokeWidth, dashLengthPx, gapLengthPx))
        }
    }

}
