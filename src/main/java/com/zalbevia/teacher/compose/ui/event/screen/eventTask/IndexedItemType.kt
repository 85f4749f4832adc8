package com.zalbevia.teacher.compose.ui.event.screen.eventTask

/**
 * TaskContentArea 中 itemsIndexed 的默认 contentType provider。
 * invoke(index) 读取 items[index]，始终返回 null。
 */
internal class IndexedItemType(
    private val items: List<*>,
) : Function1<Int, Any?> {

    override operator fun invoke(index: Int): Any? {
        // The read is kept so an out-of-range index fails the same way it does for the key
        // provider.
        items[index]
        return null
    }
}
