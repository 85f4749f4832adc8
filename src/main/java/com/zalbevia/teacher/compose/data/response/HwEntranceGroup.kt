/*
 * Groups HwEntrance items under an optional name and an integer type.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.compose.data.publishHw.HwEntrance

data class HwEntranceGroup(
    val name: String?,
    val type: Int,
    val entrances: List<HwEntrance>
) {
    /**
     * Named values for type; this class does not reject any other integer.
     */
    companion object {
        const val TYPE_NORMAL = 4
        const val TYPE_MORE = 5
    }
}
