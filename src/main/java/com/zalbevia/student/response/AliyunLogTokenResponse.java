/*
 * Carries access credentials with a durationSeconds length, a statusCode, and the endpoint,
 * project and logStore naming the log target.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class AliyunLogTokenResponse extends BaseResponse {


    public String accessKeyId;

    public String accessKeySecret;

    public String securityToken;

    public long durationSeconds;

    public int statusCode;

    public String endpoint;

    public String project;

    public String logStore;






}
