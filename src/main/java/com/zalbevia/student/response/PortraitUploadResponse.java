/*
 * Carries one portraitUrl string.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class PortraitUploadResponse extends BaseResponse {

    public String portraitUrl;

}
