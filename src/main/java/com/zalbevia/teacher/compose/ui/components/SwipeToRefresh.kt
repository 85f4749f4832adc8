/*
 * Wraps content in a pull-down refresh box and gives it a load-more footer through
 * SwipeToRefreshScope. The caller owns the state: isRefreshing and hasMore come in, while
 * onRefresh and onLoadMore go out to start the work. The footer is built once and reads the latest
 * flags and callback through updated states, so it keeps working as these parameters change.
 */
package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * Pull-to-refresh container with load-more. Pulling down calls [onRefresh]; each time a refresh
 * starts the list is moved back to its top through [scrollToTop]. The content places
 * [SwipeToRefreshScope.loadMoreIndicator] as its last item: while [hasMore] it shows a spinner and
 * asks [onLoadMore] for the next page as soon as it comes into view, else an end-of-list line.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeToRefresh(
    scrollToTop: suspend () -> Unit = {},
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    content: @Composable SwipeToRefreshScope.() -> Unit
) {
    // The pull state reports a pull to onRefresh, and the spinner then stays until the caller sets
    // isRefreshing back to false.
    val pullRefreshState = rememberPullRefreshState(refreshing = isRefreshing, onRefresh = onRefresh)
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val currentHasMore by rememberUpdatedState(hasMore)
    val currentIsRefreshing by rememberUpdatedState(isRefreshing)

    // Keyed on the flag, the effect runs each time the flag turns true, including a first
    // composition that starts out refreshing. The scroll is cancelled if the flag drops before it
    // finishes.
    LaunchedEffect(isRefreshing) {
        if (isRefreshing) {
            scrollToTop()
        }
    }

    // Remembered once, so the content always receives the same scope. Its footer lambda reads the
    // current flags and callback rather than those captured at the first composition.
    val scope = remember {
        SwipeToRefreshScope(loadMoreIndicator = {
            LoadMoreIndicator(
                hasMore = currentHasMore,
                isRefreshing = currentIsRefreshing,
                onLoadMore = { currentOnLoadMore() }
            )
        })
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopCenter
    ) {
        // The content goes first so the pull indicator is drawn on top of it.
        scope.content()
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = Color(0xFF259AFF)
        )
    }
}

@Composable
private fun LoadMoreIndicator(hasMore: Boolean, isRefreshing: Boolean, onLoadMore: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp * ratio),
        contentAlignment = Alignment.Center
    ) {
        // When hasMore turns false, the effect leaves composition and the end-of-list text takes
        // its place.
        if (hasMore) {
            // Runs when the indicator scrolls into view, and again once a refresh has finished
            // while it stays visible.
            LaunchedEffect(isRefreshing) {
                // No page is asked for while a refresh runs, so a load-more never overlaps a
                // refresh. Each entry into composition with a given isRefreshing value asks only
                // once.
                if (!isRefreshing) onLoadMore()
            }
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp * ratio),
                color = Color(0xFF259AFF),
                strokeWidth = 2.dp * ratio
            )
        } else {
            Text(text = "没有更多了", color = Color(0xFFA0A0A0), fontSize = 12.rsp)
        }
    }
}
