/*
 * Holds one composable lambda, used as a lazy-list item, that emits a vertical spacer 10 dp tall
 * scaled by the shared ratio factor.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.zalbevia.student.compose.utils.ratio

/**
 * Shared composable lambda for the spacer item of the play list.
 */
internal object ComposableSingletonsPlayListKt {
    /**
     * Declared var, so callers can replace it; only the height is set here.
     */
    internal var lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(ratio * 10.dp))
    }
}
