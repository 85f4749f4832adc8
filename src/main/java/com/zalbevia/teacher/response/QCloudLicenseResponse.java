/*
 * Response carrying a key string and a licenseUrl string.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class QCloudLicenseResponse extends BaseResponse{
    public String key;
    public String licenseUrl;
}
