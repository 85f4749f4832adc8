/*
 * Wraps a nullable list of codec entries under the JSON key streams.
 */
package com.zalbevia.common.manager.entity

data class MediaCodecStreamsVo(
    val streams: List<MediaCodec>?
)
