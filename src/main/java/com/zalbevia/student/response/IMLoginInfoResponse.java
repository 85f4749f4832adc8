/*
 * Groups the IM login values: two long ids and the userSig, accountType and identifier strings.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class IMLoginInfoResponse extends BaseResponse {
    public long sdkAppId;
    public String userSig;
    public String accountType;
    public long appidAt3rd;
    public String identifier;
}
