/*
 * Holds one stream's codec name and tag; fastjson reads them from snake_case JSON keys, and either
 * may be null.
 */
package com.zalbevia.common.manager.entity

import com.alibaba.fastjson.annotation.JSONField

data class MediaCodec(
    @JSONField(name = ("codec_name"))
    val codecName: String?,
    @JSONField(name = ("codec_tag_string"))
    val codecTag: String?
)
