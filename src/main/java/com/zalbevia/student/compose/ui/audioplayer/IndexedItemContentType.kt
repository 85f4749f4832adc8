package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.AudioLyric

// Items have no content type; the lookup only touches the item.
private class IndexedItemContentType(private val items: List<AudioLyric>) : (Int) -> Any? {
    /**
     * Still indexes the list, so an index outside items throws.
     */
    override fun invoke(index: Int) = items[index].let { null }
}
