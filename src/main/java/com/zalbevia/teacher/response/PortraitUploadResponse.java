/*
 * Response returning one portraitUrl string.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class PortraitUploadResponse extends BaseResponse {
    public String portraitUrl;
}
