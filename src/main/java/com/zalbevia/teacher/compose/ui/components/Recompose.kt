package com.zalbevia.teacher.compose.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable

// The key is not read; the composable only emits an empty Box.
@Composable
fun Recompose(key: Long?) {

    // Any key, including null, gives the same empty output.
    Box {

    }

}
