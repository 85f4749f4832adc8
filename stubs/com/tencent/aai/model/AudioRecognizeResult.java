// Stand-in for a Tencent ASR partial result (com.tencent.aai.model.AudioRecognizeResult).
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String mResultJson;

    public AudioRecognizeResult(String resultJson) {
        mResultJson = resultJson;
    }

    public String getResultJson() {
        return mResultJson;
    }
}
