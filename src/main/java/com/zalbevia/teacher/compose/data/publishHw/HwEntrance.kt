/*
 * Describes one entrance: optional display and link strings, integer type, rawIdx.
 */
package com.zalbevia.teacher.compose.data.publishHw

data class HwEntrance(
    val name: String? = null,
    val iconUrl: String? = null,
    val deepLinkUrl: String? = null,
    val type: Int,
    val rawIdx: Int,
)
