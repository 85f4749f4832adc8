/*
 * Draws a fixed-size outlined rounded button with one centered line of text, scaled by `ratio` and
 * optionally filled and clickable. `Button` builds a single modifier chain from the caller's
 * modifier. It adds click handling and a background only when those arguments are non-null, and a
 * `Box` then centers an ellipsized `Text` inside it.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.teacher.compose.utils.`if`
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

@Composable
fun Button(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 12.rsp,
    fontWeight: FontWeight? = FontWeight.Medium,
    fontColor: Color = Color(0xFF259AFF),
    bgColor: Color? = null,
    borderWidth: Dp = ratio * 0.5.dp,
    borderColor: Color = fontColor,
    cornerSize: Dp = ratio * 22.dp,
    onClick: (() -> Unit)? = null
) {
    // The caller's modifier sits outermost, so its constraints bound the fixed 80 by 34 (times
    // `ratio`) size applied at the end.
    val modifier = Modifier.then(modifier)
        .`if`(onClick != null) {
            noRippleClickable { onClick?.invoke() }
        }
        .border(
            width = borderWidth,
            color = borderColor,
            shape = RoundedCornerShape(cornerSize)
        )
        .`if`(bgColor != null) {
            // The `!!` cannot fail because the branch runs only when `bgColor` is non-null. It
            // reuses `cornerSize` so the fill matches the outline.
            background(bgColor!!, RoundedCornerShape(cornerSize))
        }
        .width(ratio * 80.dp)
        .height(ratio * 34.dp)

    Box(modifier, contentAlignment = Alignment.Center) {
        // `fillMaxWidth` with centered alignment keeps the label centered, and a single line with
        // ellipsis truncates labels wider than the button.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = fontColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
@androidx.compose.ui.tooling.preview.Preview
fun ButtonPreview() {
    // Passes an empty `onClick` so the preview also gets the click modifier.
    Button(
        text = "继续编辑",
        onClick = fun() {}
    )
}
