/*
 * Composable list item that emits one spacer sized to the difference between contentOffsetInDp and
 * spaceBeforeFirstItem.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ContentOffsetSpacer(
    private val contentOffsetInDp: Float,
    private val spaceBeforeFirstItem: Float,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // For contentOffsetInDp 120 and spaceBeforeFirstItem 40 the spacer is 80 dp square, since
        // size sets both width and height.
        Spacer(modifier = Modifier.size((contentOffsetInDp - spaceBeforeFirstItem).dp))
    }
}
