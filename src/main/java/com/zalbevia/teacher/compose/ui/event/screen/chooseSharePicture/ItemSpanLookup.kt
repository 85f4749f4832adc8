/*
 * Turns an item-based span function into an index-based one. Each call passes the same scope and
 * items[index] to span, so index must lie within items.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
