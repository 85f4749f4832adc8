/*
 * Carries a single long id, which reads 0 until assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class IdResponse extends BaseResponse {
    public long id;

}
