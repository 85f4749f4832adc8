/*
 * Draws a dashed rectangle in a fixed light-gray theme color around the whole drawing area. Each
 * call builds a rectangle path from the origin to drawScope.size, then strokes it with a dash
 * effect that repeats dashLengthPx drawn and gapLengthPx blank. Because the path is rebuilt from
 * the current size on each call, the border follows the area when it is resized.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.zalbevia.ui.theme.Color_FFE1E1E1 as color_FFE1E1E1

class DashedBorderDrawer(private val strokeWidth: Float, private val dashLengthPx: Float, private val gapLengthPx: Float) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        val path = Path().apply {
            addRect(Rect(Offset.Zero, drawScope.size))
        }

        val stroke = Stroke(
            width = strokeWidth,
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(dashLengthPx, gapLengthPx)
            )
        )

        drawScope.drawPath(
            path = path,
            color = color_FFE1E1E1,
            style = stroke,
        )
    }
}
