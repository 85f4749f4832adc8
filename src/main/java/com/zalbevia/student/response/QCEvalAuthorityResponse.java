/*
 * Holds the secretId, secretKey and sessionToken strings with durationSeconds as a long count of
 * seconds.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class QCEvalAuthorityResponse extends BaseResponse{
    public String secretId;
    public String secretKey;
    public String sessionToken;

    public long durationSeconds;
}
