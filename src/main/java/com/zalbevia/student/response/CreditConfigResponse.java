/*
 * Wraps one CreditConfig object in the ttlxCreditConfig field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.CreditConfig;

public class CreditConfigResponse extends BaseResponse {

    public CreditConfig ttlxCreditConfig;

}
