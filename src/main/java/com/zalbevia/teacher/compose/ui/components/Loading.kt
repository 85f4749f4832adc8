/*
 * Draws a centred dark panel with a spinner and an optional caption over a full-screen layer. The
 * layer decides what shows underneath: transparent keeps the content visible, white hides it.
 * progress switches between an indeterminate spinner and one that fills to the given fraction, and
 * also supplies the percentage in the caption.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * Full-screen loading layer that swallows every tap. isTransparent = false paints it white so the
 * content underneath is hidden; msg is shown under the spinner, and a non-null progress (0..1)
 * turns the spinner into a determinate ring with the percentage.
 */
@Composable
fun Loading(
    msg: String? = null,
    isTransparent: Boolean = true,
    progress: Float? = null
) {
    // The empty click handler on the full-size box is what takes the taps.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (isTransparent) Color.Transparent else Color.White)
            .noRippleClickable { },
        contentAlignment = Alignment.Center
    ) {
        // The panel grows with its caption but never narrows below 100 design units, so a bare
        // spinner still gets that minimum width.
        Column(
            modifier = Modifier
                .widthIn(min = 100.dp * ratio)
                .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp * ratio))
                .padding(16.dp * ratio),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (progress != null) {
                // Values outside 0..1 are clamped before drawing.
                CircularProgressIndicator(
                    progress = progress.coerceIn(0f, 1f),
                    modifier = Modifier.size(36.dp * ratio),
                    color = Color.White,
                    strokeWidth = 3.dp * ratio
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp * ratio),
                    color = Color.White,
                    strokeWidth = 3.dp * ratio
                )
            }
            // The caption joins msg and the percentage when both exist; without progress it is msg
            // alone. The percentage is truncated, not rounded: 0.3 gives 30%, 0.999 gives 99%, and
            // 1.5 is clamped to 100%.
            val text = when {
                progress != null && !msg.isNullOrEmpty() -> "$msg ${(progress.coerceIn(0f, 1f) * 100).toInt()}%"
                progress != null -> "${(progress.coerceIn(0f, 1f) * 100).toInt()}%"
                else -> msg
            }
            // A null or empty caption also leaves out the spacer, so the panel holds only the
            // spinner.
            if (!text.isNullOrEmpty()) {
                Spacer(modifier = Modifier.size(10.dp * ratio))
                Text(
                    text = text,
                    color = Color.White,
                    fontSize = 14.rsp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Preview of the determinate case at 30 percent.
 */
@Preview(showBackground = true)
@Composable
fun LoadingPreview() {
    Loading("预览资源下载中", progress = 0.3f)
}
