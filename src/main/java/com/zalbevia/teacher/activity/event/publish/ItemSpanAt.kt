/*
 * Adapts an item-based span function to the index-based form a lazy grid uses, and passes the
 * grid's span scope through unchanged.
 */
package com.zalbevia.teacher.activity.event.publish

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanAt(private val span: (LazyGridItemSpanScope, Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
                                          private val items: List<Any?>) :
        (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * An index outside items throws before span is called.
     */
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int) = span(p1, items[p2])
}
