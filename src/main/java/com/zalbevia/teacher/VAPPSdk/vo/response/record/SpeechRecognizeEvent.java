package com.zalbevia.teacher.VAPPSdk.vo.response.record;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

public class SpeechRecognizeEvent extends BaseVappResponse {
    public SpeechRecognizeEvent() {
    }

    public SpeechRecognizeEvent(String filePath, String recordId, String speechRecogResult) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.speechRecogResult = speechRecogResult;
    }

    /**
     * Path and id only; speechRecogResult stays null.
     */
    public SpeechRecognizeEvent(String filePath, String recordId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }

    public String recordId;
    public String filePath;
    public String speechRecogResult;


}
