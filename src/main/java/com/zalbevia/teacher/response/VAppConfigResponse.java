/*
 * Response wrapping one VAppConfig object alongside the BaseResponse fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.VAppConfig;

public class VAppConfigResponse extends BaseResponse {
    public VAppConfig vAppConfig;
}
