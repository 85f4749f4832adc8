/*
 * Shows a full-screen empty-state placeholder: an image above a grey caption, centred both ways,
 * with sizes scaled by ratio.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

@Composable
fun NoContent(text: String = "暂无内容哦～", iconId: Int = R.drawable.img_nocontent) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription marks the image as decorative; the caption carries the
        // meaning.
        Image(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier
                .width(ratio * 160.dp)
                .height(ratio * 140.dp)
        )
        // Inside the Column only the spacer's height adds vertical gap.
        Spacer(modifier = Modifier.size(ratio * 12.dp))
        Text(text = text, color = Color(0xFFA0A0A0), fontSize = 16.rsp)
    }
}
