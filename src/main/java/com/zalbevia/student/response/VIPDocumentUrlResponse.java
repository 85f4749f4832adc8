/*
 * A response carrying one URL, the VIP document address.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class VIPDocumentUrlResponse extends BaseResponse {

    public String url;

}
