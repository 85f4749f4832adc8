/*
 * Draws two tappable controls in a row pinned to the bottom-end corner: a round icon button and a
 * fixed-size rounded text button. Taps go to the nullable onClickAddToList and onClickAddToAll
 * listeners of an AddAllToMoErDuoStateHolder. setContent creates that holder, mounts the screen in
 * a ComposeView, and hands the holder back so the caller can reach those listeners.
 */
package com.zalbevia.student.compose.ui.bookdetail.addAllToMoErDuoScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalbevia.student.R
import com.zalbevia.student.compose.utils.noRippleClickable

@Composable
fun AddAllToMoErDuoScreen(stateHolder: AddAllToMoErDuoStateHolder) {
    // Listeners are read once per composition
    val onClickAddToAll = stateHolder.onClickAddToAll
    val onClickAddToList = stateHolder.onClickAddToList
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomEnd
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The click modifier sits before background and size, so the tap area is exactly the
            // 30dp circle.
            Box(
                modifier = Modifier
                    .noRippleClickable {
                        // The safe call turns a tap into a no-op while no listener is set.
                        onClickAddToList?.onClick()
                    }
                    .background(color = Color.White.copy(alpha = 0.32f), shape = CircleShape)
                    .size(30.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(painter = painterResource(id = R.drawable.btn_addto), contentDescription = null)
            }
            Spacer(modifier = Modifier.size(16.dp))
            // The corner radius of 15dp is half the 30dp height, so both ends are fully round.
            Box(
                modifier = Modifier
                    .noRippleClickable {
                        onClickAddToAll?.onClick()
                    }
                    .background(
                        color = Color(0xFFFF9D2D),
                        shape = RoundedCornerShape(15.dp)
                    )
                    .width(94.dp)
                    .height(30.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "全部磨耳朵", color = Color.White, fontSize = 14.sp, lineHeight = 20.sp)
            }
        }
    }
}

fun setContent(view: ComposeView): AddAllToMoErDuoStateHolder {
    // Each call makes a fresh holder. Calling again on the same view replaces the content, so the
    // earlier holder stops receiving taps.
    val stateHolder = AddAllToMoErDuoStateHolder()
    view.setContent {
        AddAllToMoErDuoScreen(stateHolder)
    }
    // The caller must keep this returned holder, because it is the only link to the listeners the
    // screen reads.
    return stateHolder
}
