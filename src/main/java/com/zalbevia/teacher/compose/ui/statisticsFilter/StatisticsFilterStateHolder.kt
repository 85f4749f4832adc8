/*
 * Keeps the state of a statistics filter popup, its position, options, selected index and
 * selection callback, in Compose mutable state, so composables reading these fields recompose when
 * they are assigned.
 */
package com.zalbevia.teacher.compose.ui.statisticsFilter

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.zalbevia.teacher.listener.CommonLambda

class StatisticsFilterStateHolder {

    var showPopup by mutableStateOf(false)

    var offsetX by mutableStateOf(0f)
    var offsetY by mutableStateOf(0f)

    var items by mutableStateOf<List<String>>(emptyList())
    /**
     * Index into items; no code here keeps it within the list's bounds.
     */
    var selectedIdx by mutableStateOf(0)

    var onSelected by mutableStateOf<CommonLambda.RunnableWithInt?>(null)

}
