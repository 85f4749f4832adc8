/*
 * Carries one stream's color space, primaries, transfer and pixel format, each nullable, bound by
 * fastjson to snake_case JSON keys.
 */
package com.zalbevia.common.manager.entity

import com.alibaba.fastjson.annotation.JSONField

data class MediaColorProperties(
    @JSONField(name = ("color_space"))
    val colorSpace: String?,
    @JSONField(name = ("color_primaries"))
    val colorPrimaries: String?,
    @JSONField(name = ("color_transfer"))
    val colorTransfer: String?,
    @JSONField(name = ("pix_fmt"))
    val pixFmt: String?
)
