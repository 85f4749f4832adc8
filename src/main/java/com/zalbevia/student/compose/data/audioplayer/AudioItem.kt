package com.zalbevia.student.compose.data.audioplayer

/**
 * Holds one playable track. Unlike AudioItemSimple, coverUrl is never null, and loadStatus may
 * change after construction.
 */
data class AudioItem(
    val bookId: Int?,
    val title: String,
    val parentTitle: String?,
    val coverUrl: String,
    val audioUrl: String,
    val lyricsUrl: String,
    var loadStatus: LoadStatus = LoadStatus.UNLOAD
) {
    // The id always mirrors audioUrl; assigned values are ignored
    var id: String
        get() = audioUrl
        set(value) {}
}
