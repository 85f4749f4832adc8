/*
 * Builds a cached draw that outlines the whole area behind the content with a light gray dashed
 * stroke. Stroke width and dash pattern are scaled by ratio.
 */
package com.zalbevia.teacher.activity.event.publish

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.ui.theme.Color_FFE1E1E1 as color_FFE1E1E1

object UploadImageButtonDrawWithCache: (CacheDrawScope) -> DrawResult {
    override fun invoke(scope: CacheDrawScope): DrawResult {
        return with(scope) {
        // Stroke width is one dp times ratio: ratio 1.5 gives 1.5 dp before pixel conversion.
        val dp = 1f*ratio
        val strokeWidth:Float = dp.dp.toPx()


        val dash = 5f*ratio
        val blank = 4f*ratio
        // Dash and gap alternate in pixels: 5 dp drawn, then 4 dp blank, each scaled by ratio.
        val interval = floatArrayOf(dash.dp.toPx(), blank.dp.toPx())
        // Values above are reused across draws until the cache is rebuilt, such as on a size
        // change.
        onDrawBehind {
            val path = Path().apply {
                // Add a Rectangle added to the path
                addRect(Rect(offset = Offset.Zero, size = size))
            }
            // The stroke is centered on the rectangle edge, so half its width falls outside the
            // bounds.
            drawPath(
                path,
                color = color_FFE1E1E1,
                style = Stroke(
                    width = strokeWidth,
                    pathEffect = PathEffect.dashPathEffect(
                        intervals = interval,
                        phase = 0f
                    )
                )
            )
        }
        }
    }

}
