/*
 * Carries temporary credentials (session token, secret id and key) with expiry, duration and app
 * id.
 */
package com.zalbevia.student.response

import com.zalbevia.student.network.BaseResponse

data class AsrAuthorityResponse(
    val sessionToken: String,
val secretId: String,
val secretKey: String,
val expiredTime: Long,
    val durationSeconds:Long,
val appId: Long
): BaseResponse()
