/*
 * Holds a lyric line with foreign and native texts; toAudioLyric keeps only the foreign text,
 * using an empty string when it is null.
 */
package com.zalbevia.student.compose.data.audioplayer

data class AudioLyricOrigin(
    val start: Int,
    val end: Int,
    val foreignText: String?,
    val nativeText: String?
){
    fun toAudioLyric(): AudioLyric {
        return AudioLyric(
            start,
            end,
            foreignText ?: ""
        )
    }
}
