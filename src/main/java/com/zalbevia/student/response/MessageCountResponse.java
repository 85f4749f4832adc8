/*
 * Holds one int count, which reads 0 until assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class MessageCountResponse extends BaseResponse {
    public int count;

}
