/*
 * Holds an appKey string and an AccessToken object, both public fields with no logic.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.AccessToken;

public class AliyunRecognizeTokenResponse extends BaseResponse {

    public String appKey;
    public AccessToken accessToken;

}
