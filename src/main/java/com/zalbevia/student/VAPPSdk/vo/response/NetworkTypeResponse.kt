/*
 * Response value object carrying exactly one non-null NetworkType value.
 */
package com.zalbevia.student.VAPPSdk.vo.response

data class NetworkTypeResponse(val networkType: NetworkType) : BaseVappResponse()
