/*
 * Wraps a nullable list of color property entries under the JSON key streams.
 */
package com.zalbevia.common.manager.entity

data class MediaColorStreamsVo(
    val streams: List<MediaColorProperties>?
)
