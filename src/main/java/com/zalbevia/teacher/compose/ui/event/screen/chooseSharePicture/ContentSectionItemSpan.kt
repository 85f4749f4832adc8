/*
 * Turns a per-item grid span lambda into the index-based form a lazy grid calls. It looks up
 * items[index] and runs span in the given LazyGridItemSpanScope.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ContentSectionItemSpan<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }

}
