/*
 * A suspending action that, when run in a coroutine scope, jumps the pager to page idx with zero
 * offset and no animation.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventList

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

internal class PagerSectionScrollToPage(
    val pagerState: PagerState,
    val idx: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.scrollToPage(idx, 0f)
    }
}
