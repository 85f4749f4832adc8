/*
 * Response carrying IM login data: two long values plus the identifier, userSig and accountType
 * strings.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class IMLoginInfoResponse extends BaseResponse {
    public long sdkAppId;
    public String identifier;
    public String userSig;
    public String accountType;
    public long appidAt3rd;
}
