/*
 * Draws a modal dialog: a full-screen dark scrim with a white rounded card centred on it, holding
 * optional message text, optional caller content, a thin divider and a button row. Taps on the
 * scrim go to onDismissClick, while the card absorbs its own taps. The button row shows either
 * confirm alone or cancel, a vertical divider and confirm, each built by DialogText at half the
 * card width. All sizes are scaled by ratio or getRsp, so the layout grows and shrinks together.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.utils.getRsp
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio

/**
 * Holds no visibility state, so it never hides itself; callers must stop composing it inside the
 * click callbacks. Passing null for cancelText removes the cancel button and its divider. The card
 * sets only a width, so its height comes from the text, the content and the fixed 54 by ratio
 * button row.
 */
@Composable
fun Dialog(
    text: String? = null,
    confirmText: String = "确定",
    cancelText: String? = "取消",
    dialogWidth: Dp = 268.dp * ratio,
    roundedCornerSize: Dp = 16.dp * ratio,
    onDismissClick: () -> Unit = {},
    onCancelClick: () -> Unit = {},
    onConfirmClick: () -> Unit = {},
    content: @Composable (() -> Unit)? = null
) {
    // 全屏遮罩
    Box(
        modifier = Modifier
            .noRippleClickable { onDismissClick() }
            .fillMaxSize()
            .background(color = Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center
    ) {
        // Clicks on the white card are consumed by this Box's own empty click handler, so they do
        // not reach the scrim's onDismissClick.
        Box(
            modifier = Modifier
                .noRippleClickable { }
                .width(dialogWidth)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(roundedCornerSize)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Stacks the padded content area, a 1 by ratio horizontal divider and the button row
            // from top to bottom, all starting at the card's left edge.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 中间内容区
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(PaddingValues(start = 24.dp * ratio,
                            top = 24.dp * ratio,
                            end = 24.dp * ratio,
                            bottom = 16.dp * ratio)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Filling the width with centre alignment places the message in the horizontal
                    // middle of the padded area, even though the Text itself is not given centred
                    // alignment.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // With a null text the Box has no child, so it adds no visible height
                        // above the content.
                        if (text != null) {
                            Text(
                                text = text,
                                color = Color(0xFF4D4D4D),
                                fontSize = 16.getRsp(),
                                fontWeight = FontWeight.Medium,
                                lineHeight = 24.getRsp(),
                            )
                        }
                    }
                    // Custom content sits under the message inside the same column, so it gets the
                    // same 24, 24, 24 and 16 by ratio padding.
                    content?.invoke()
                }
                // 分隔线
                Spacer(
                    modifier = Modifier
                        .height(1.dp * ratio)
                        .fillMaxWidth()
                        .background(color = Color(0xFFF0F0F4))
                )
                // 底部取消确认区
                Row(
                    modifier = Modifier.fillMaxWidth().height(54.dp * ratio),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The vertical divider is drawn only alongside the cancel button, so a
                    // confirm-only row has no stray line.
                    if (cancelText != null) {
                        DialogText(
                            text = cancelText,
                            color = Color(0xFFA0A0A0),
                            dialogWidth = dialogWidth,
                            onClick = { onCancelClick() }
                        )
                        // 中间分隔线
                        Spacer(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(1.dp * ratio)
                                .background(color = Color(0xFFF0F0F4))
                        )
                    }
                    // Confirm is always drawn. When it is alone, Arrangement.Center keeps its
                    // half-width cell in the middle of the row.
                    DialogText(
                        text = confirmText,
                        color = Color(0xFF259AFF),
                        dialogWidth = dialogWidth,
                        onClick = { onConfirmClick() }
                    )
                }
            }
        }
    }
}

@Composable
private fun DialogText(
    text: String,
    color: Color,
    dialogWidth: Dp,
    onClick: () -> Unit
) {
    // Each button is one half of the card width minus the 1 by ratio divider. With the default
    // 268.dp width and ratio 1, that is (268 - 1) / 2 = 133.5dp, so two buttons plus the divider
    // add up to exactly 268dp. The text is centred inside that width.
    Text(
        text = text,
        modifier = Modifier
            .noRippleClickable { onClick() }
            .width((dialogWidth - 1.dp * ratio) / 2),
        color = color,
        fontSize = 16.getRsp(),
        textAlign = TextAlign.Center,
        lineHeight = 18.getRsp()
    )
}

@Preview(showBackground = true, backgroundColor = 0xFFF0F2F7)
@Composable
fun TextDialogPreview() {
    // Uses the default button labels, so the preview shows both buttons and the middle divider,
    // with no extra content.
    Dialog(
        text = "每天的任务",
        onCancelClick = {},
        onConfirmClick = {},
    )
}
