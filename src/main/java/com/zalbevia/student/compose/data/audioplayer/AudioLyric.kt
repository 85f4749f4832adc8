/*
 * Holds one lyric line's text with its start and end values.
 */
package com.zalbevia.student.compose.data.audioplayer

data class AudioLyric(
    val start: Int,
    val end: Int,
    val text: String
)
