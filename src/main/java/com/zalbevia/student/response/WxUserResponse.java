/*
 * Wraps a single WxUser object returned by the server.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.WxUser;

public class WxUserResponse extends BaseResponse {
    public WxUser wxUser;
}
