/*
 * Extends BaseResponse with an AccessToken object and an appKey string; both are reference fields
 * that stay null when not set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.AccessToken;

/**
 * Response结构参照类
 * <br/>
 * 阿里云一句话识别. 获取AccessToken
 * <br/>
 * 该接口返回调用一句话识别接口所需要的AccessToken
 */
public class AliyunRecognizeTokenResponse extends BaseResponse {

    public AccessToken accessToken;

    public String appKey;

}
