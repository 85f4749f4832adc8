/*
 * Extends BaseResponse with an int teacherId and a tag string; the id defaults to 0.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

/**
 * Response结构参照类 <br/>
 * 阿里云日志服务.给客户端上传日志添加的标记
 */
public class AliyunLogTagResponse extends BaseResponse {
    public int teacherId;
    public String tag;
}
