/*
 * Starts speech recognition with a length cap defaulting to 60000.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

public class StartSpeechRecogRequest extends BaseVappRequest {

    //录音的最长时间，超时自动停止
    public Integer maxLength = 60000;
}
