/*
 * Response returning one long id, which reads 0 when unset.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class IdResponse extends BaseResponse {
    public long id;
}
