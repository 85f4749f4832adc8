/*
 * Wraps a single VAppConfig object returned by the server.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.VAppConfig;

public class VAppConfigResponse extends BaseResponse {
    public VAppConfig vAppConfig;
}
