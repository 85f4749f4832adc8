/*
 * Holds Compose observable state for a homework popup menu: its visibility, whether the clone
 * entry shows, the collected flag and nullable click handlers, so composables reading them
 * recompose when any value changes.
 */
package com.zalbevia.teacher.compose.ui.hwCover

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.zalbevia.teacher.listener.CommonLambda

class PopupMenuStateHolder {
    var showPopup: Boolean by mutableStateOf(false)
    var showCloneHw by mutableStateOf(true)
    var isHwCollected by mutableStateOf(false)
    var onClickDelete by mutableStateOf<CommonLambda.Runnable?>(null)
    var onClickRepublish by mutableStateOf<CommonLambda.Runnable?>(null)
    var onClickClone by mutableStateOf<CommonLambda.Runnable?>(null)
    var onClickCollect by mutableStateOf<CommonLambda.RunnableWithBoolean?>(null)

}
