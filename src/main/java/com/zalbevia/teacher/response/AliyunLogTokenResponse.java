/*
 * Extends BaseResponse with an int statusCode, three credential strings, a long durationSeconds,
 * and three strings that name where logs go: endpoint, project and logStore.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

/**
 * Response结构参照类
 * <br/>
 * 阿里云日志服务. 客户端: 用户上传日志时,先调用此接口
 * <br/>
 * 该接口返回上传日志所需的参数
 */
public class AliyunLogTokenResponse extends BaseResponse {

    public int statusCode;

    public String accessKeyId;

    public String accessKeySecret;

    public String securityToken;

    public long durationSeconds;

    public String endpoint;

    public String project;

    public String logStore;

}
