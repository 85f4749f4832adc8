/*
 * Holds an audio entry whose cover URL may be null and converts it to AudioItem, substituting an
 * empty cover URL and leaving loadStatus at its default UNLOAD.
 */
package com.zalbevia.student.compose.data.audioplayer

data class AudioItemSimple(
    val bookId: Int?,
    val title: String,
    val parentTitle: String?,
    val coverUrl: String?,
    val audioUrl: String,
    val lyricsUrl: String
) {
    fun toAudioItem(): AudioItem{
        return AudioItem(
            bookId,
            title,
            parentTitle,
            coverUrl ?: "",
            audioUrl,
            lyricsUrl
        )
    }
}
