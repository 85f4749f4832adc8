/*
 * Draws blue bottom bars 50dp tall, scaled by ratio. One bar holds a single centered label and the
 * other holds two labels with a faint divider between them. Both bars hand text rendering and tap
 * handling to FootText, so the tap target follows whatever size the label ends up with.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.zalbevia.teacher.compose.utils.getRsp
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio

@Composable
fun Footer(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .background(Color(0xFF259AFF))
            .height(ratio * 50.dp)
            .fillMaxWidth(), contentAlignment = Alignment.Center
    ) {
        // No width is passed here, so only the text's own bounds respond to taps, not the whole
        // bar.
        FootText(text = text, onClick = onClick)
    }
}

@Preview(device = "spec:width=360dp,height=640dp,dpi=480,orientation=portrait")
@Composable
fun FooterPreview() {
    Footer(text = "确定导入", onClick = {})
}


@Composable
fun DoubleItemFooter(textLeft: String, textRight: String, onClickLeft: () -> Unit, onClickRight: () -> Unit) {
    Row(
        modifier = Modifier
            .background(Color(0xFF259AFF))
            .height(ratio * 50.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ){
        // Two 187-wide labels plus the 1-wide divider span 375 units times ratio, laid out from
        // the start edge.
        FootText(
            modifier = Modifier.width(ratio * 187.dp),
            text = textLeft,
            onClick = { onClickLeft() }
        )

        // The divider is 1 by 20, white at 30% opacity, and is centered vertically by the Row's
        // alignment.
        Box(
            modifier = Modifier
                .background(Color.White.copy(0.3f))
                .width(ratio * 1.dp)
                .height(ratio * 20.dp)
        )

        FootText(
            modifier = Modifier.width(ratio * 187.dp),
            text = textRight,
            onClick = { onClickRight() }
        )
    }
}

@Preview(device = "spec:width=360dp,height=640dp,dpi=480,orientation=portrait")
@Composable
fun DoubleItemFooterPreview() {
    DoubleItemFooter(textLeft = "预览开始点", textRight = "确定", onClickLeft = {}, onClickRight = {})
}

@Composable
fun FootText(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .noRippleClickable(onClick)
            .then(modifier),
        color = Color.White,
        fontSize = getRsp(16),
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}
