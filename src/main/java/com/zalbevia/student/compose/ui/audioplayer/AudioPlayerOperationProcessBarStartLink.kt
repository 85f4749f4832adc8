/*
 * Places a constrained element just after processBar. Its start is linked to the bar's end, and it
 * is centred vertically on the bar.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.zalbevia.student.compose.utils.ratio

internal class AudioPlayerOperationProcessBarStartLink(
    private val processBar: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(curTime: ConstrainScope) {
        // The margin is 5 × 2 × ratio dp, so it is 10 dp when ratio is 1. It drops to 0 dp when
        // processBar is gone.
        curTime.start.linkTo(
            anchor = processBar.end,
            margin = (5f * 2f * ratio).dp,
            goneMargin = 0.dp
        )
        curTime.centerVerticallyTo(processBar)
    }
}
