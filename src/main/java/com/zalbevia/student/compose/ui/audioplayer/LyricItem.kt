/*
 * Renders one lyric row: the text at index through ContentText, flagged as current when index
 * equals curLyricIdx, followed by a gap scaled by ratio.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalbevia.student.compose.data.audioplayer.AudioLyric
import com.zalbevia.student.compose.utils.ratio

private class LyricItem(
    private val items: List<AudioLyric>,
    private val curLyricIdx: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Only the last flag depends on position, so just the row at curLyricIdx gets true, and a
        // curLyricIdx outside the list marks none.
        ContentText(items[index].text, false, false, index == curLyricIdx)
        // The gap is 12 times ratio in dp, e.g. 18 dp when ratio is 1.5.
        Spacer(modifier = Modifier.size((12 * ratio).dp))
    }
}
