/*
 * Private singleton (AudioLyric) -> Unit whose invoke discards the lyric it receives.
 */
package com.zalbevia.student.compose.ui.audioplayer

import com.zalbevia.student.compose.data.audioplayer.AudioLyric

private object AudioPlayerLyricIgnored : (AudioLyric) -> Unit {
    override fun invoke(lyric: AudioLyric) {}
}
