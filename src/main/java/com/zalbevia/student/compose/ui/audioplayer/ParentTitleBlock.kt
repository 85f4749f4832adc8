/*
 * Header item for the parent title: a leading spacer of spaceBeforeFirstItem dp, then the title
 * through ContentText with its first flag set, then an 8 × ratio dp gap.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalbevia.student.compose.utils.ratio

private class ParentTitleBlock(
    private val spaceBeforeFirstItem: Float,
    private val parentTitle: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(modifier = Modifier.size(spaceBeforeFirstItem.dp))
        ContentText(parentTitle, true)
        Spacer(modifier = Modifier.size((8 * ratio).dp))
    }
}
