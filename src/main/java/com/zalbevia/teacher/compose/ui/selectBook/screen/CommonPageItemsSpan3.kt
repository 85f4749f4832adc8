/*
 * Answers the grid's per-index span query by looking up the item at that index and passing it,
 * with the unchanged span scope, to the item-level span function.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CommonPageItemsSpan3(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return span(p1, items[p2])
    }
}
