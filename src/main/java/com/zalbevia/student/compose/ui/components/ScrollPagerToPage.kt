/*
 * Moves the pager straight to page idx at offset 0 without animating, and must be called from a
 * coroutine.
 */
package com.zalbevia.student.compose.ui.components

import com.google.accompanist.pager.PagerState

internal suspend fun scrollPagerToPage(pagerState: PagerState, idx: Int) = pagerState.scrollToPage(idx, 0f)
