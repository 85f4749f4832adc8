/*
 * Draws a compact now-playing bar: a thin grey divider, a white row with a cover thumbnail, a
 * one-line title, a play/pause icon and a playlist icon, then another divider. Every size is
 * multiplied by ratio and text sizes use rsp. The composable keeps no state of its own. The icon
 * reflects only the isPlaying value passed in, so the caller must update it after onPlayClicked
 * for the icon to change.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp
import androidx.compose.ui.unit.times

//正在播放栏
@Composable
fun AudioPlayBar(picUrl: String, title: String, isPlaying: Boolean = true, onPlayClicked: (isPlaying: Boolean) -> Unit = {}, onPlayListClicked: () -> Unit = {}, onBarClicked: () -> Unit = {}) {
    // The dividers sit above and below the row, so the bar's total height is ratio times 45dp
    // (44dp row plus two 0.5dp lines).
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BorderLine()
        // The click modifier comes before padding, so a tap anywhere across the full-width row,
        // padding included, calls onBarClicked.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.noRippleClickable { onBarClicked() }
            .fillMaxWidth()
            .height(ratio * 44.dp)
            .background(Color.White)
            .padding(start = ratio * 16.dp)) {
            // While the cover loads, and if loading fails, the same default drawable is shown, so
            // the slot never stays empty.
            AsyncImage(model = picUrl,
                contentDescription = null,
                modifier = Modifier
                    .width(ratio * 50.dp)
                    .height(ratio * 28.dp)
                    .clip(RoundedCornerShape(ratio * 4.16.dp))
                    .border(BorderStroke(ratio * 0.5.dp, Color(0xFFF1F1F1))),
                placeholder = painterResource(id = R.drawable.default_land_20200215),
                error = painterResource(id = R.drawable.default_land_20200215),
                contentScale = ContentScale.Crop)
            Spacer(Modifier.size(ratio * 8.dp))
            // The fixed width keeps the title to one ellipsized line. With ratio 1, the widths in
            // the row are 16+50+8+205+16+24+16+24 = 359dp, which fits inside the 375dp preview.
            Text(text = title,
                modifier = Modifier.width(ratio * 205.dp),
                color = Color(0xFF333333),
                fontSize = 14.rsp,
                lineHeight = 20.rsp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
            Spacer(Modifier.size(ratio * 16.dp))
            // The icon is ic_stop while playing and ic_player otherwise. The callback receives the
            // current isPlaying value, not the toggled one, so the caller decides the new state.
            Image(painter = painterResource(id = if (isPlaying) R.drawable.ic_stop else R.drawable.ic_player),
                contentDescription = null,
                modifier = Modifier.noRippleClickable { onPlayClicked(isPlaying) }.size(ratio * 24.dp),
                contentScale = ContentScale.FillBounds)
            Spacer(Modifier.size(ratio * 16.dp))
            Image(painter = painterResource(id = R.drawable.ic_playlist),
                contentDescription = null,
                modifier = Modifier.noRippleClickable { onPlayListClicked() }.size(ratio * 24.dp),
                contentScale = ContentScale.FillBounds)
        }
        BorderLine()
    }
}

/**
 * A full-width line, 0.5dp times ratio high, in the same grey as the thumbnail border.
 */
@Composable
fun BorderLine() {
    Box(modifier = Modifier.fillMaxWidth()
        .height(ratio * 0.5.dp)
        .background(Color(0xFFF1F1F1)))
}

/**
 * The preview uses an empty URL to show the fallback image and an overlong title to show the
 * ellipsis.
 */
@Preview(widthDp = 375, heightDp = 44, showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun AudioPlayBarPreview() {
    AudioPlayBar("", "中中中中中中中中中中中中中中中中中中中中中中中中中中中中中中中中")
}
