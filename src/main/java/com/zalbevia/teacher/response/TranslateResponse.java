/*
 * Response carrying one translated result string alongside the BaseResponse fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class TranslateResponse extends BaseResponse {

    public String result;
}
