/*
 * Composables that draw a white top bar with a back arrow at the left, either a one-line title or
 * a row of pager tabs in the middle, and an optional icon or text action at the right, plus a thin
 * shadow under the bar. Header and PagerHeader both hand three sections to HeaderContainer, which
 * stacks them in one Box, so each section places itself: the back image takes the container's
 * CenterStart alignment, the middle fills the box and centres, and the action fills it and aligns
 * to the end. PagerSection reads and drives the caller's PagerState, and the system back press can
 * be routed to the same callback as the back arrow.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import kotlinx.coroutines.launch
import org.apache.commons.lang.StringUtils

@Composable
fun Header(
    title: String,
    actionText: String? = null,
    @DrawableRes actionIcon: Int? = null,
    useBackHandler: Boolean = true,
    onClickBack: () -> Unit = {},
    onClickAction: () -> Unit = {}

) {
    // The sections are overlaid, not laid out in a row, so their order only decides which is drawn
    // on top.
    HeaderContainer(useBackHandler = useBackHandler, onBack = onClickBack) {
        BackSection(onClickBack)
        TitleSection(title)
        ActionSection(actionIcon, actionText, onClickAction)
    }
}

@Composable
fun PagerHeader(
    pagerState: PagerState,
    pages: List<String>,
    actionText: String? = null,
    @DrawableRes actionIcon: Int? = null,
    useBackHandler: Boolean = true,
    onClickBack: () -> Unit = {},
    onClickAction: () -> Unit = {}
) {
    HeaderContainer(useBackHandler = useBackHandler, onBack = onClickBack) {
        BackSection(onClickBack)
        PagerSection(pages, pagerState)
        ActionSection(actionIcon, actionText, onClickAction)
    }
}

@Composable
fun HeaderContainer(
    useBackHandler: Boolean,
    onBack: () -> Unit,
    content: @Composable () -> Unit
) {
    // The same scaled height sizes the bar and tells HeaderShadow how far down to start.
    val headerHeight = 44.dp * ratio

    // The high zIndex lets the shadow, which is drawn outside this Box's measured bounds, paint
    // over siblings that follow in the parent, as the preview's zIndex(0f) boxes show.
    Box(
        modifier = Modifier.zIndex(100f),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .height(headerHeight),
            contentAlignment = Alignment.CenterStart
        ) {
            content()
        }
        HeaderShadow(headerHeight)
    }

    // When the flag is false no BackHandler is registered, so a system back press never reaches
    // onBack; only the arrow calls it.
    if (useBackHandler) {
        BackHandler { onBack() }
    }
}

@Composable
fun TitleSection(title: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Long titles stay on one line and end in an ellipsis once they reach the 300dp × ratio
        // cap.
        Text(
            text = title,
            modifier = Modifier.widthIn(max = 300.dp * ratio),
            color = Color(0xFF4D4D4D),
            fontSize = 18.rsp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.rsp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun PagerSection(
    pages: List<String>,
    pagerState: PagerState
) {
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(32.dp * ratio, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom
    ) {
        // Selection is recomputed from currentPage on every recomposition; with two pages and
        // currentPage 0, tapping index 1 launches scrollToPage(1), while tapping index 0 does
        // nothing.
        pages.forEachIndexed { idx, page ->
            PagerText(page, pagerState.currentPage == idx) {
                if (pagerState.currentPage != idx) {
                    coroutineScope.launch {
                        // scrollToPage jumps straight to the page without an animated scroll.
                        pagerState.scrollToPage(idx)
                    }
                }
            }
        }
    }
}

@Composable
fun PagerText(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // Each tab has the same fixed width whatever its label length, so the spacing set by spacedBy
    // stays even.
    Column(
        modifier = Modifier
            .noRippleClickable(onClick)
            .width(64.dp * ratio),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            color = if (isSelected) Color(0xFF4D4D4D) else Color(0xFF666666),
            fontSize = 16.rsp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            lineHeight = 18.rsp
        )

        Spacer(modifier = Modifier.size(9.dp * ratio))

        // The unselected indicator is still drawn, in white on the white bar, so every tab keeps
        // the same height and the labels do not shift when the selection changes.
        Box(
            modifier = Modifier
                .width(32.dp * ratio)
                .height(4.dp * ratio)
                .background(
                    color = if (isSelected) Color(0xFF259AFF) else Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(2.dp * ratio)
                )
        )
    }
}

@Composable
fun BackSection(onClick: () -> Unit) {
    // The image has no content description, so accessibility services get no label for it.
    Image(
        painter = painterResource(id = R.drawable.btn_back_lblack),
        contentDescription = null,
        modifier = Modifier
            .noRippleClickable(onClick)
            .width(18.dp * ratio)
            .height(12.dp * ratio)
            .offset(x = 14.dp * ratio),
        contentScale = ContentScale.FillBounds
    )
}

@Composable
fun ActionSection(
    @DrawableRes actionIcon: Int?,
    actionText: String?,
    onClick: () -> Unit
) {
    // StringUtils.isNotEmpty is false for both null and "", so the action area appears only for
    // non-empty text or a non-null icon.
    if (StringUtils.isNotEmpty(actionText) || actionIcon != null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = 14.dp * ratio),
            contentAlignment = Alignment.CenterEnd
        ) {
            // If both an icon and text are given, the icon wins and the text is ignored.
            if (actionIcon != null) {
                Image(
                    painter = painterResource(actionIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp * ratio)
                        .noRippleClickable(onClick)
                )
            } else {
                // This branch runs only when actionIcon is null, so the outer check guarantees
                // actionText is non-empty and the !! cannot throw.
                Text(
                    text = actionText!!,
                    modifier = Modifier.noRippleClickable(onClick),
                    color = Color(0xFF4D4D4D),
                    fontSize = 14.rsp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

@Composable
fun HeaderShadow(headerHeight: Dp) {
    // The offset moves the 6dp × ratio strip down by the header height so it begins at the bar's
    // bottom edge without changing layout size; the gradient fades from black to transparent and
    // the whole strip is drawn at 4% alpha.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp * ratio)
            .offset(y = headerHeight)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color.Black, Color(0xFFD5D5D5).copy(alpha = 0f))
                ),
                alpha = 0.04f
            )
    )
}


@Preview(showBackground = true)
@Composable
fun HeaderPreview() {
    // Each header is followed by a gray box to show the shadow painting over the content below it.
    Column(horizontalAlignment = Alignment.Start) {
        Header(title = "发布活动", "发布")
        Box(
            modifier = Modifier
                .background(Color.Gray)
                .fillMaxWidth()
                .height(50.dp * ratio)
                .zIndex(0f)
        )

        PagerHeader(
            rememberPagerState(),
            listOf("常用", "课本")
        )
        Box(
            modifier = Modifier
                .background(Color.Gray)
                .fillMaxWidth()
                .height(50.dp * ratio)
                .zIndex(0f)
        )
    }
}
