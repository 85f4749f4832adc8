/*
 * Composables for a grid of image cards. EntranceCard draws a fixed-size card whose picture loads
 * from a URL, optionally lays a name over it, and in edit mode adds a corner badge that reports
 * the card's key through onclickEdit, separately from the card's own onClick. EntrancesGrid
 * arranges whatever items its content lambda emits into two columns, scaling padding and spacing
 * by ratio.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * Every size is multiplied by ratio, so a card is 164 by 110 dp only when ratio is 1.
 */
@Composable
fun EntranceCard(
    key: Int,
    iconUrl: String?,
    @DrawableRes defaultIcon: Int = R.drawable.img_default,
    editable: Boolean = false,
    hwEditType: HwEditType = HwEditType.ADD,
    onclickEdit: (Int) -> Unit = {},
    onClick: () -> Unit = {},
    name: String? = null,
) {
    ConstraintLayout {
        val (card, logo) = createRefs()
        val logoSize = 20.dp * ratio

        val cardModifier = Modifier
            .noRippleClickable(onClick)
            .width(164.dp * ratio)
            .height(110.dp * ratio)
        // A null or failing iconUrl falls back to defaultIcon, which is also shown while loading.
        AsyncImage(model = iconUrl, contentDescription = null,
            modifier = cardModifier.constrainAs(card) { }, placeholder = painterResource(defaultIcon),
            error = painterResource(defaultIcon), contentScale = ContentScale.Crop)
        // the entrance's name over its picture
        if (name != null) {
            // The label reference is created only when a name exists, so no empty constraint is
            // added otherwise.
            val label = createRef()
            Text(text = name, color = Color.White, fontSize = 16.rsp,
                modifier = Modifier.noRippleClickable(onClick).constrainAs(label) { centerTo(card) })
        }

        if (editable) {
            val painter = painterResource(
                when (hwEditType) {
                    HwEditType.ADD -> R.drawable.ic_addto
                    HwEditType.REMOVE -> R.drawable.ic_remove
                }
            )

            // Badge is centred on the card's top-end corner
            Image(painter = painter, contentDescription = null, modifier = Modifier
                .noRippleClickable { onclickEdit.invoke(key) }
                .size(logoSize)
                .constrainAs(logo) {
                    // Negative half-size margins place the badge half outside the card: with ratio
                    // 1, its 20 dp box starts 10 dp before the card's end and ends 10 dp below its
                    // top.
                    start.linkTo(card.end, margin = -logoSize / 2f)
                    bottom.linkTo(card.top, margin = -logoSize / 2f)
                })

        }
    }
}

@Composable
fun EntrancesGrid(content: LazyGridScope.() -> Unit) {
    // Fixed(2) splits the width minus 32 dp of side padding and the 15 dp gap into two equal
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(16.dp * ratio, 20.dp * ratio, 16.dp * ratio, 30.dp * ratio),
        verticalArrangement = Arrangement.spacedBy(16.dp * ratio),
        horizontalArrangement = Arrangement.spacedBy(15.dp * ratio),
        content = content
    )
}
