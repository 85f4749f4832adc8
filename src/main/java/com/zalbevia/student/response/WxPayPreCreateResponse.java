/*
 * Carries the signed parameters of a pre-created payment order: partner and app ids, nonce,
 * timestamp, package value, prepay id and signature.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class WxPayPreCreateResponse extends BaseResponse {

    public String partnerid;
    public String appid;
    public String noncestr;
    public long timestamp;
    public String packageValue;
    public String prepayid;
    public String sign;
}
