/*
 * Carries temporary access-key credentials, a security token and base URL, plus start and expiry
 * times.
 */
package com.zalbevia.student.response

import com.zalbevia.student.network.BaseResponse

data class AuthorityResponse(
    val accessKeyId : String,
    val accessKeySecret: String,
    val securityToken: String,
    val durationSeconds: String,
    val baseUrl : String,
    val startTime: Long,
    val expireTime: Long
): BaseResponse() {

}
