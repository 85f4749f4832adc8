// Stand-in for Tencent ASR's recording-state listener (com.tencent.aai.listener.AudioRecognizeStateListener).
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onVoiceDb(float db);

    void onNextAudioData(short[] audioData, int readBufferLength);

    void onSilentDetectTimeOut();
}
