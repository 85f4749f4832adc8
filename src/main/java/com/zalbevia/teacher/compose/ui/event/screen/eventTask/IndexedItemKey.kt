package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * TaskContentArea 中 itemsIndexed 的 key provider。
 * invoke(index) 取 items[index] 并委托到 key(index, item)。
 */
internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {

    override operator fun invoke(index: Int): Any {
        // An index outside the list throws here, so the list must match the count given to the
        // lazy list.
        val item = items[index]
        return key(index, item)
    }
}
