/*
 * Request with one setting, maxLength, a boxed Integer that starts at 60000.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class StartSpeechRecogRequest extends BaseVappRequest {

    /**
     * 每一轮最大录制时长，单位为毫秒，默认为 60 秒。
     */
    public Integer maxLength = 60 * 1000;
}
