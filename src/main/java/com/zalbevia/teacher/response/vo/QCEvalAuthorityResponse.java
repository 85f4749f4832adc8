/*
 * Response carrying a session token, a secret id and key and a duration in seconds, on top of
 * BaseResponse's common fields.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.network.BaseResponse;

public class QCEvalAuthorityResponse extends BaseResponse {
    public String sessionToken;
    public String secretId;
    public String secretKey;
    public long durationSeconds;
}
