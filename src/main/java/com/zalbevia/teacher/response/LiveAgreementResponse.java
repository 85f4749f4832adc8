/*
 * Response carrying a single url string, null when absent.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class LiveAgreementResponse extends BaseResponse {
    public String url;
}
