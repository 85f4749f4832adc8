/*
 * Data response whose single read-only field is a non-null NetworkType.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response

data class NetworkTypeResponse(
        val networkType: NetworkType
) : BaseVappResponse()
