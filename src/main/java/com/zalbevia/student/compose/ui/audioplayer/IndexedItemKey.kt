/*
 * Turns an (index, item) key function into an index-only one by looking the item up in items.
 */
package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.AudioLyric

private class IndexedItemKey(
    private val key: (index: Int, item: AudioLyric) -> Any,
    private val items: List<AudioLyric>,
) : (Int) -> Any {
    /**
     * An index outside items throws from the list access before key runs.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
