/*
 * Observable Compose state for a draggable process bar: drag flag, pixel offset, mapped position
 * and duration; writes trigger recomposition.
 */
package com.zalbevia.student.compose.ui.audioplayer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

open class ProcessBarState {
    var isDragging by mutableStateOf(false)
    var draggingOffset by mutableStateOf(0f)
    var draggingPos by mutableStateOf(0)
    var duration by mutableStateOf(0)
}
