/*
 * Draws a dropdown action menu for a homework item in Compose and ties it to a shared state
 * holder. setContent builds a PopupMenuStateHolder, installs PopupMenu into a ComposeView and
 * returns the holder, so the caller sets the flags and callbacks on it. PopupMenu reads those
 * fields on each composition and stacks MenuItem rows, separated by Divider lines, over a
 * stretched background image. Each tap goes to the matching nullable callback, and a tap outside
 * the menu closes it by writing showPopup back to false.
 */
package com.zalbevia.teacher.compose.ui.hwCover

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.dp

import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

@Composable
fun PopupMenu(stateHolder: PopupMenuStateHolder) {

    // These fields are read once per composition, and the callbacks are nullable, so tapping an
    // item that has no handler does nothing.
    val showPopup = stateHolder.showPopup
    val showCloneHw = stateHolder.showCloneHw
    val hwCollected = stateHolder.isHwCollected
    val onClickDelete = stateHolder.onClickDelete
    val onClickRepublish = stateHolder.onClickRepublish
    val onClickClone = stateHolder.onClickClone
    val onClickCollect = stateHolder.onClickCollect

    if(!showPopup) return

    // This full-screen layer catches taps outside the menu and hides it, while the menu itself
    // sits at the top end.
    Box(modifier = Modifier
        .fillMaxSize()
        .noRippleClickable { stateHolder.showPopup = false },
        contentAlignment = Alignment.TopEnd) {
        Box(modifier = Modifier
            .width((140 * ratio).dp)
            .height(
                (186 * ratio + if (showCloneHw) {
                    50 * ratio
                } else {
                    0f
                }).dp
            )
            .offset(y = 24.dp),
            contentAlignment = Alignment.TopStart) {
            Image(
                painterResource(id = R.drawable.s_explain_img_popupwindow),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds)
            Column(modifier = Modifier
                .padding(start = (12.5f * ratio).dp, top = (9.5f * ratio).dp)
                .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(modifier = Modifier.height((10 * ratio).dp))
                MenuItem("删除练习"){
                    onClickDelete?.invoke()
                }
                Divider()
                MenuItem("补发练习"){
                    onClickRepublish?.invoke()
                }
                Divider()
                if (showCloneHw) {
                    MenuItem("转发练习"){
                        onClickClone?.invoke()
                    }
                    Divider()
                }
                // The icon shows the current collected state, and the callback receives that same
                // flag so the handler can decide which way to toggle.
                MenuItem("收藏练习", if (hwCollected) R.drawable.t_explain_ic_collect_s else R.drawable.t_explain_ic_collect_n){
                    onClickCollect?.invoke(hwCollected)
                }
            }
        }
    }
}

@Composable
fun MenuItem(text: String, icon: Int? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .width((115 * ratio).dp)
            .height((50 * ratio).dp)
            .noRippleClickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Both branches take 25.5 * ratio of leading space (7.5 + 14 + 4 = 25.5), so the text
        // lines up whether or not an icon is shown.
        if (icon != null) {
            Spacer(modifier = Modifier.size((7.5f * ratio).dp))
            Image(
                painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size((14 * ratio).dp),
                contentScale = ContentScale.FillBounds)

            Spacer(modifier = Modifier.size((4 * ratio).dp))
        } else {
            Spacer(modifier = Modifier.size((25.5f * ratio).dp))
        }


        Text(text = text,
            color = Color(0xff797979),
            fontSize = 16.rsp)

    }
}


@Composable
fun Divider() {
    Box(modifier = Modifier
        .width((85 * ratio).dp)
        .height((0.5f * ratio).dp)
        .background(Color(0xffEEEEEE)))
}

/**
 * The holder is created before setContent and returned, so the caller drives the menu through the
 * same object the composition reads.
 */
fun setContent(view: ComposeView): PopupMenuStateHolder {
    val stateHolder = PopupMenuStateHolder()
    view.setContent {
        PopupMenu(stateHolder)
    }
    return stateHolder
}
