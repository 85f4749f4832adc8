package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.student.compose.utils.ratio

/**
 * Shared composable lambda for the spacer item of the audio player list.
 */
internal object ComposableSingletonsAudioPlayKt {
    /**
     * Spacer of ratio * 160.dp in both dimensions; being a var, callers can replace it.
     */
    internal var lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.size(ratio * 160.dp))
    }
}
