/*
 * Item for the main title: the leading spaceBeforeFirstItem spacer only when there is no parent
 * title, then the title through ContentText with its third flag set, then a 16 × ratio dp gap.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalbevia.student.compose.utils.ratio

private class TitleBlock(
    private val parentTitle: String?,
    private val spaceBeforeFirstItem: Float,
    private val title: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // ParentTitleBlock always emits this same spacer, so skipping it here when parentTitle is
        // set keeps the leading gap from being added twice if both blocks are shown.
        if (parentTitle == null) {
            Spacer(modifier = Modifier.size(spaceBeforeFirstItem.dp))
        }
        ContentText(title, false, true)
        Spacer(modifier = Modifier.size((16 * ratio).dp))
    }
}
