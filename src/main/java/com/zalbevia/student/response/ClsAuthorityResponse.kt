/*
 * Holds secret credentials, session token and duration; internal fields limit access to this
 * module.
 */
package com.zalbevia.student.response

import com.zalbevia.student.network.BaseResponse

data class ClsAuthorityResponse(
    internal val secretId: String,
    internal val secretKey: String,
    internal val durationSeconds: Int,
    internal val sessionToken: String
): BaseResponse(){
}
