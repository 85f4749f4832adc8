/*
 * Renders a full-screen dark overlay with one image button per HwTypeAndMode, driven by a
 * HwTypeModeSelectStateHolder. setContent creates the holder, installs HwTypeModeSelectScreen into
 * a ComposeView and returns the holder, so the caller can fill typeAndModes, set visible and
 * attach onClickTypeAndMode. HwTypeModeSelectScreen reads those fields and draws HwTypeModeSelect
 * only while visible is true. Tapping the backdrop sets visible to false, and tapping an item
 * passes that item to the listener.
 */
package com.zalbevia.student.compose.ui.bookdetail.hwTypeModeSelectScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp
import com.zalbevia.student.response.vo.HwTypeAndMode

@Composable
fun HwTypeModeSelectScreen(stateHolder: HwTypeModeSelectStateHolder) {
    val typeAndModes = stateHolder.typeAndModes
    val visible = stateHolder.visible
    val onClickTypeAndMode = stateHolder.onClickTypeAndMode
    // When visible is false nothing is emitted, so the overlay and its click handling are gone
    // entirely.
    if (visible) {
        HwTypeModeSelect(
            typeAndModes,
            onClickItem = { onClickTypeAndMode?.onClick(it) },
            onClickBackground = { stateHolder.visible = false }
        )
    }
}

/**
 * The content lambda captures the same holder instance that is returned, so the caller's writes to
 * it are what the screen reads.
 */
fun setContent(view: ComposeView): HwTypeModeSelectStateHolder {
    val stateHolder = HwTypeModeSelectStateHolder()
    view.setContent {
        com.zalbevia.student.compose.ui.bookdetail.hwTypeModeSelectScreen.HwTypeModeSelectScreen(stateHolder)
    }
    return stateHolder
}

@Composable
fun HwTypeModeSelect(
    typeAndModes: List<HwTypeAndMode>,
    onClickItem: (item: HwTypeAndMode) -> Unit = {},
    onClickBackground: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .noRippleClickable { onClickBackground() }
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.8f))
            .padding(top = 140.dp * ratio),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = "请选择类型",
            color = Color.White,
            fontSize = 32.rsp,
            fontWeight = FontWeight.Medium,
            lineHeight = 45.rsp
        )
        Spacer(modifier = Modifier.size(40.dp * ratio))

        // Entries are drawn in list order, each followed by a fixed gap, so an empty list leaves
        // only the heading.
        typeAndModes.forEach {
            AsyncImage(
                model = it.iconUrlV3,
                contentDescription = null,
                modifier = Modifier
                    .noRippleClickable { onClickItem(it) }
                    .width(264.dp * ratio)
                    .height(88.dp * ratio)
                    .clip(RoundedCornerShape(12.dp * ratio)),
                placeholder = painterResource(R.drawable.default_land_20200215),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.size(31.dp * ratio))
        }
    }
}
