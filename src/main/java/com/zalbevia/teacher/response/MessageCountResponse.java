/*
 * Response holding one int count, which reads 0 when unset.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class MessageCountResponse extends BaseResponse {
    public int count;
}
