/*
 * Process-wide holder that shares entrance lists and an optional icon URL as observable flows; the
 * change flag is a plain var that nothing observes.
 */
package com.zalbevia.teacher.compose.ui.publishHw

import com.zalbevia.teacher.compose.data.publishHw.HwEntrance

import kotlinx.coroutines.flow.MutableStateFlow

object PublishHwStore {
    val entrances = MutableStateFlow<List<HwEntrance>>(emptyList())
    val moreEntrances = MutableStateFlow<List<HwEntrance>>(emptyList())
    val moreIconUrl = MutableStateFlow<String?>(null)
    var hasLocalEntrancesChanged = false
}
