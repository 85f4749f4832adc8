package com.zalbevia.student.VAPPSdk.vo.response.record;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

public class SpeechRecognizeEvent extends BaseVappResponse {

    public String filePath;
    public String recordId;
    public String speechRecogResult;

    public SpeechRecognizeEvent(String filePath,String recordId,String speechRecogResult) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.speechRecogResult = speechRecogResult;
    }

    public SpeechRecognizeEvent(String filePath,String recordId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }

    public SpeechRecognizeEvent() {

    }
}
