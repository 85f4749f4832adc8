/*
 * Participation settings: type defaults to 2, and class ids are null unless set.
 */
package com.zalbevia.teacher.compose.data.event

data class ParticipateConfig(
        var type: Int = 2,
        var classIds: List<Int>? = null
)
