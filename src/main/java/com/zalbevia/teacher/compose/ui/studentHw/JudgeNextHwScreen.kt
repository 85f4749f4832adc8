/*
 * Draws a full-screen column whose children sit at the bottom: an orange rounded button with a
 * fixed label, then a spacer that lifts it off the bottom edge. setContent puts this composable
 * into an existing ComposeView and passes the click callback through, so view-based code can host
 * the screen.
 */
package com.zalbevia.teacher.compose.ui.studentHw

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

@Composable
fun JudgeNextHwScreen(onClick: () -> Unit = {}) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .noRippleClickable(onClick)
                .background(
                    color = Color(0xFFFF9F3E),
                    shape = RoundedCornerShape(25 * ratio.dp)
                )
                .width((339 * ratio).dp)
                .height((50 * ratio).dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "批阅下一个学生练习",
                color = Color.White,
                fontSize = 16.rsp,
                fontWeight = FontWeight.Medium,
            )

        }


        // Arrangement.Bottom packs both children against the bottom edge, so this gap is all that
        // separates the button from that edge.
        Spacer(modifier = Modifier.size((16 * ratio).dp))
    }
}

/**
 * Each call replaces any composition the view already shows, so the most recent onClick is the one
 * that is used.
 */
fun setContent(view: ComposeView, onClick: () -> Unit = {}) {
    view.setContent {
        JudgeNextHwScreen(onClick)
    }
}
