/*
 * A response carrying one URL, the VIP agreement address.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class VIPAgreementUrlResponse extends BaseResponse {

    public String url;

}
