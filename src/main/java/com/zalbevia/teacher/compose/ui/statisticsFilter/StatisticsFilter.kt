/*
 * Shows a dismissable popup menu of text items, with the selected item marked by an icon. It draws
 * only while the passed StatisticsFilterStateHolder has showPopup set. Its offsetX and offsetY
 * place the panel, and items and selectedIdx fill it. Choosing an item reports its index through
 * onSelected and then hides the popup. A tap anywhere else only hides it. setContent creates the
 * holder, binds it to a ComposeView and returns it, so callers drive the popup by changing the
 * holder's fields.
 */
package com.zalbevia.teacher.compose.ui.statisticsFilter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.noRippleClickable

@Composable
fun StatisticsFilter(stateHolder: StatisticsFilterStateHolder) {
    stateHolder.run {
        // Nothing is drawn while showPopup is false, including the full-screen tap catcher.
        if (!showPopup) {
            return
        }
        // This box fills the screen, so a tap outside the menu panel lands here and only closes
        // the popup.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .noRippleClickable {
                    stateHolder.showPopup = false
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The panel has a fixed size of 130 by 124 dp. offsetX and offsetY are read as dp, so
            // an offsetX of 20 shifts it 20 dp from the left. The offset comes before background,
            // so the white fill moves with the panel.
            Box(
                modifier = Modifier
                    .width(130.dp)
                    .height(124.dp)
                    .offset(
                        x = offsetX.dp,
                        y = offsetY.dp
                    )
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    Arrangement.Top,
                    Alignment.Start
                ) {
                    // onSelected may be null; clicking an item then only closes the popup.
                    items.forEachIndexed { index, text ->
                        MenuItem(
                            text = text,
                            isChecked = index == selectedIdx,
                            onClick = {
                                onSelected?.invoke(index)
                                stateHolder.showPopup = false
                            }
                        )
                        // Dividers go only between items, so three items get two dividers.
                        if (index != items.size - 1) {
                            Divider()
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MenuItem(text: String, isChecked: Boolean = false, onClick: () -> Unit) {
    // padding comes before the click modifier, so the 10 dp vertical padding lies outside the area
    // that modifier wraps.
    Row(
        modifier = Modifier
            .padding(vertical = 10.dp)
            .noRippleClickable {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(modifier = Modifier.size(16.dp))
        Image(
            painter = painterResource(
                id = if (isChecked) {
                    R.drawable.t_scavenger11_ic_select_s
                } else {
                    R.drawable.t_scavenger11_ic_select_n
                }
            ),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = text,
            color = Color(0xFF666666),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            lineHeight = 20.sp
        )
    }
}

@Composable
fun Divider() {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // This is a 98 dp hairline, centred by the full-width box around it.
        Box(
            modifier = Modifier
                .width(98.dp)
                .height(0.5.dp)
                .background(Color(0xFFF0F0F0))
        )
    }
}


/**
 * The holder is returned after setContent is called on the view, so the caller keeps the same
 * instance the composable reads.
 */
fun setContent(view: ComposeView): StatisticsFilterStateHolder {
    return StatisticsFilterStateHolder().apply {
        view.setContent {
            StatisticsFilter(this)
        }
    }
}
