/*
 * Starts a recording with an optional length cap, plus a useEval flag and evalText.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 开始录音请求
 *
 */
public class StartRecordRequest extends BaseVappRequest {

    //    录音的最长时间，超时自动停止
    public Integer maxLength;

    public boolean useEval;

    public String evalText;

}
