package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 日志上传请求
 *
 */
public class LogRequest extends BaseVappRequest {
    //日志内容

    public String text;
}
