/*
 * Holds a single url string for the credit mall home.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class CreditMallHomeResponse extends BaseResponse {
    public String url;
}
