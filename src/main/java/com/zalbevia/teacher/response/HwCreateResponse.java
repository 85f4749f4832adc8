/*
 * Response returning a single int id, which reads 0 when unset.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class HwCreateResponse extends BaseResponse {
    public int id;
}
