package com.zalbevia.teacher.response

import com.zalbevia.teacher.network.BaseResponse

/**
 * 布置作业配置DTO
 */
data class PublishConfigResponse(
        /**
         * 是否开启ClickRead V2版
         */
        val isClickReadV2Enabled: Boolean,
) : BaseResponse()
