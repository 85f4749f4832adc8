/*
 * Provides three Modifier extensions for Compose: a conditional wrapper, a click handler with no
 * visual indication, and an inner-shadow drawer. The inner shadow draws the content first. It then
 * fills an offscreen layer with the shadow color and erases a blurred, inset round rect from that
 * layer, so only a border of color stays over the content's edges.
 */
package com.zalbevia.student.compose.utils

import android.graphics.BlurMaskFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * When condition is false this modifier is returned unchanged, so a call site can keep one chain;
 * then runs with the current modifier as its receiver.
 */
inline fun Modifier.`if`(
    condition: Boolean,
    then: Modifier.() -> Modifier
): Modifier = if (condition) then() else this

fun Modifier.noRippleClickable(
    onClick: () -> Unit
): Modifier = composed {
    // composed is needed because remember only works inside composition; it keeps one interaction
    // source per call site across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication removes the ripple while clicks are still handled.
    clickable(
        interactionSource = interactionSource,
        indication = null, onClick = onClick
    )
}

/**
 * Draws the content, then a shadow along its inner edges by cutting a blurred
 * round rect out of a layer filled with [color].
 */
fun Modifier.innerShadow(
    color: Color = Color.Black,
    cornersRadius: Dp = 0.dp,
    spread: Dp = 0.dp,
    blur: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp
) = drawWithContent {
    drawContent()

    val rect = Rect(
        offset = Offset.Zero,
        size = this.size
    )

    val paint = Paint()

    drawIntoCanvas { canvas ->

        paint.color = color
        paint.isAntiAlias = true

        // Everything up to restore goes into an offscreen layer, so the DST_OUT erase below
        // removes only the shadow fill and leaves the drawn content alone.
        canvas.saveLayer(rect, paint)

        canvas.drawRoundRect(
            left = rect.left,
            top = rect.top,
            right = rect.right,
            bottom = rect.bottom,
            radiusX = cornersRadius.toPx(),
            radiusY = cornersRadius.toPx(),
            paint
        )

        val frameworkPaint = paint.asFrameworkPaint()

        // DST_OUT erases the layer wherever the next shape is drawn, which cuts the hole.
        frameworkPaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // With no blur the hole has a hard edge; with blur the edge fades, which gives the soft
        // shadow gradient.
        if (blur.toPx() > 0) {
            frameworkPaint.maskFilter =
                (BlurMaskFilter(blur.toPx(), BlurMaskFilter.Blur.NORMAL))
        }

        // Each offset moves only one edge of the hole. For example, with width 100px and offsetX
        // 4px the hole spans 4 to 100, so the shadow shows only on the left.
        val left = if (offsetX > 0.dp) {
            rect.left + offsetX.toPx()
        } else {
            rect.left
        }
        val top = if (offsetY > 0.dp) {
            rect.top + offsetY.toPx()
        } else {
            rect.top
        }
        val right = if (offsetX < 0.dp) {
            rect.right + offsetX.toPx()
        } else {
            rect.right
        }
        val bottom = if (offsetY < 0.dp) {
            rect.bottom + offsetY.toPx()
        } else {
            rect.bottom
        }

        paint.color = Color.Black

        // Spread shrinks the hole by half the spread on each side. For example, with spread 8px
        // and width 100px the hole spans 4 to 96.
        val leftOffset = left + (spread.toPx() / 2)
        val topOffset = top + (spread.toPx() / 2)
        val rightOffset = right - (spread.toPx() / 2)
        val bottomOffset = bottom - (spread.toPx() / 2)

        val radiusX = cornersRadius.toPx()
        val radiusY = cornersRadius.toPx()

        canvas.drawRoundRect(
            leftOffset,
            topOffset,
            rightOffset,
            bottomOffset,
            radiusX,
            radiusY,
            paint
        )

        frameworkPaint.xfermode = null
        frameworkPaint.maskFilter = null

        // Composites the layer, which now holds only the shadow border, onto the canvas above the
        // content.
        canvas.restore()
    }
}
