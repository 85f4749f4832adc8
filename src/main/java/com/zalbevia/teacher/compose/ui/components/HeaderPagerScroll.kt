/*
 * Moves the pager straight to page idx with zero offset, suspending until done.
 */
package com.zalbevia.teacher.compose.ui.components

import com.google.accompanist.pager.PagerState

internal suspend fun scrollHeaderPager(pagerState: PagerState, idx:Int){
    pagerState.scrollToPage( page = idx, pageOffset = 0f)

}
