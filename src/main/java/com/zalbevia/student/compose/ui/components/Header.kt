/*
 * Builds the shared top bars for screens: a plain titled header and a variant whose middle shows
 * tabs that drive a PagerState. Both public entry points hand three slots (back button, middle,
 * optional action) to HeaderContainer. HeaderContainer stacks them in one Box, so the slots
 * overlap rather than line up side by side. Each slot places itself with its own size and
 * alignment: the back icon sits at the start, the middle fills the bar centred, and the action
 * fills the bar aligned to the end. HeaderContainer also draws a fading shadow below the bar and
 * can route the system back gesture to the same callback as the back icon.
 */
package com.zalbevia.student.compose.ui.components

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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.zalbevia.student.R
import com.zalbevia.student.compose.utils.noRippleClickable
import com.zalbevia.student.compose.utils.ratio
import com.zalbevia.student.compose.utils.rsp
import kotlinx.coroutines.launch
import org.apache.commons.lang.StringUtils

/**
 * 公用的【Header】组件
 */
@Composable
fun Header(
        title: String,
        actionText: String? = null, // 只支持1个action
        actionColor: Color = Color(0xFF4D4D4D),
        @DrawableRes actionIcon: Int? = null, // 如果有icon 会忽略文字
        useBackHandler: Boolean = true,
        onClickBack: () -> Unit = {},
        onClickAction: () -> Unit = {}
) {
    // onClickBack serves both the back icon and, when useBackHandler is true, the system back
    // gesture, so callers handle navigation in one place.
    HeaderContainer(useBackHandler, onClickBack) {
        BackSection(onClickBack)
        TitleSection(title)
        ActionSection(actionIcon,actionText, actionColor, onClickAction)
    }
}

/**
 * 公用的【PagerHeader】组件，含分页行为
 */
@Composable
fun PagerHeader(
    pagerState: PagerState,
    pages: List<String>,
    actionText: String? = null,
    @DrawableRes actionIcon: Int? = null, // 如果有icon 会忽略文字
    useBackHandler: Boolean = true,
    onClickBack: () -> Unit = {},
    onClickAction: () -> Unit = {},
) {
    HeaderContainer(useBackHandler, onClickBack) {
        BackSection(onClickBack)
        PagerSection(pages, pagerState)
        // The action colour is fixed here to the same grey Header uses by default, so tab headers
        // cannot recolour their action text.
        ActionSection(actionIcon, actionText, Color(0xFF4D4D4D), onClickAction)
    }
}

/**
 * 【Header容器】白色背景 + 底部阴影
 */
@Composable
fun HeaderContainer(
        useBackHandler: Boolean,
        onBack: () -> Unit,
        content: @Composable () -> Unit,
) {
    val headerHeight = 44.dp * ratio
    // zIndex 100 lets the shadow, which is drawn below the bar's own bounds, paint over the
    // sibling laid out after the header instead of under it.
    Box(
            modifier = Modifier.zIndex(100f),
            contentAlignment = Alignment.TopStart
    ) {
        // The content Box is used without a Row, so each slot must set its own alignment or it
        // lands at CenterStart over the others.
        Box(
                modifier = Modifier
                        .background(Color.White)
                        .fillMaxWidth()
                        .height(headerHeight),
                contentAlignment = Alignment.CenterStart
        ) {
            content()
        }
        // 底部阴影
        HeaderShadow(headerHeight)
    }

    // 添加返回事件处理
    if (useBackHandler) {
        // When registered, this takes the back event whenever the header is in composition, even
        // if onBack is left as the empty default.
        BackHandler(onBack = onBack)
    }
}

/**
 * 【标题】
 */
@Composable
fun TitleSection(title: String) {
    // fillMaxSize spans the whole bar, so the title stays centred on the screen whatever the back
    // and action widths are.
    Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
    ) {
        Text(
                text = title,
                color = Color(0xFF4D4D4D),
                fontSize = 18.rsp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.rsp,
        )
    }
}

/**
 * 【Pager标签】上点击可直接触发滑动
 */
@Composable
fun PagerSection(pages: List<String>, pagerState: PagerState) {
    val scope = rememberCoroutineScope()
    // Bottom alignment puts the tab indicator bars on the header's lower edge; with 32dp spacing
    // centred, two 64dp tabs span 160dp around the middle.
    Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(32.dp * ratio, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Bottom
    ) {
        // A tab counts as selected when its index equals currentPage, so the highlight follows
        // swipes as well as taps.
        pages.forEachIndexed { index: Int, page: String ->
            PagerText(page, pagerState.currentPage == index) {
                // Tapping the tab that is already current does nothing; any other tab jumps there
                // with scrollToPage, without a scroll animation, in a scope tied to this
                // composable.
                if (pagerState.currentPage != index) {
                    scope.launch {
                        pagerState.scrollToPage(index)
                    }
                }
            }
        }
    }
}

@Composable
fun PagerText(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // A fixed 64dp width keeps the tap area and the indicator centring the same for every label
    // length.
    Column(
            modifier = Modifier
                    .noRippleClickable(onClick)
                    .width(64.dp * ratio),
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
                text = text,
                color = if (isSelected) Color(0xFFFBC025) else Color(0xFFBFBFBF),
                fontSize = 16.rsp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                lineHeight = 18.rsp,
        )
        Spacer(modifier = Modifier.size(9.dp * ratio))
        // An unselected tab's bar is white on the white header, so it is invisible but still takes
        // space and keeps the labels at the same height.
        Box(
                modifier = Modifier
                        .width(32.dp * ratio)
                        .height(4.dp * ratio)
                        .background(if (isSelected) Color(0xFFFBC025) else Color.White, RoundedCornerShape(2.dp * ratio))
        )
    }
}

/**
 * 【返回按钮】
 */
@Composable
fun BackSection(onClick: () -> Unit) {
    // The 14dp offset moves the icon in from the start edge, matching the 14dp end padding of the
    // action.
    Image(
            painter = painterResource(id = R.drawable.btn_back_lblack),
            contentDescription = null,
            modifier = Modifier
                    .noRippleClickable { onClick() }
                    .width(18.dp * ratio)
                    .height(12.dp * ratio)
                    .offset(14.dp * ratio),
            contentScale = ContentScale.FillBounds
    )
}

/**
 * 【Action】文字或图标，都为空时不显示
 */
@Composable
fun ActionSection(
        @DrawableRes actionIcon: Int?,
        actionText: String?,
        actionColor: Color,
        onClick: () -> Unit
) {
    // isNotEmpty is false for both null and "", so with actionText "" and no icon nothing is drawn
    // and onClickAction cannot fire.
    if (StringUtils.isNotEmpty(actionText) || actionIcon != null) {
        Box(
                modifier = Modifier
                        .fillMaxSize()
                        .padding(end = 14.dp * ratio),
                contentAlignment = Alignment.CenterEnd
        ) {
            // An icon takes priority: when both are given, the text is ignored.
            if (actionIcon != null) {
                Image(
                        painter = painterResource(id = actionIcon),
                        contentDescription = null,
                        modifier = Modifier
                                .size(20.dp * ratio)
                                .noRippleClickable { onClick() },
                )
            } else {
                // The !! holds because reaching this branch means the icon is null, so the guard
                // above already required non-empty text.
                Text(
                        text = actionText!!,
                        modifier = Modifier.noRippleClickable { onClick() },
                        color = actionColor,
                        fontSize = 14.rsp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 18.rsp,
                )
            }
        }
    }
}

/**
 * 【Header底部阴影】
 */
@Composable
fun HeaderShadow(headerHeight: Dp) {
    // A vertical black-to-transparent gradient, drawn at 4% opacity, fades out over 6dp below the
    // bar.
    Box(
            modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp * ratio)
                    .offset(y = headerHeight)
                    .background(Brush.verticalGradient(listOf(Color.Black, Color(0xFFD5D5D5).copy(alpha = 0f))), alpha = 0.04f)
    )
}


/**
 * The grey boxes at zIndex 0 below each header show whether the shadow paints over the next
 * sibling.
 */
@Preview
@Composable
fun HeaderPreview() {
    Column(horizontalAlignment = Alignment.Start) {
        Header("发布活动", actionText = "发布")
        Box(modifier = Modifier
                .background(Color.Gray)
                .fillMaxWidth()
                .height(50.dp * ratio)
                .zIndex(0f))
        PagerHeader(pagerState = rememberPagerState(initialPage = 0),
            pages = listOf("常用", "课本"))
        Box(modifier = Modifier
                .background(Color.Gray)
                .fillMaxWidth()
                .height(50.dp * ratio)
                .zIndex(0f))
    }
}
