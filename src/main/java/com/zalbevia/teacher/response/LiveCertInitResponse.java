/*
 * Response carrying merchantId, bizNo and url strings.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class LiveCertInitResponse extends BaseResponse {
    public String merchantId;
    public String bizNo;
    public String url;
}
