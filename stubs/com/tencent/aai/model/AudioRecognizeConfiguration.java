// Stand-in for Tencent ASR's recording settings (com.tencent.aai.model.AudioRecognizeConfiguration):
// whether a stretch of silence is reported (and then ends the recognition), its length in ms,
// and how often the volume is reported.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    public final boolean silentDetectTimeOut;
    public final int audioFlowSilenceTimeOut;
    public final boolean silentDetectTimeOutAutoStop;
    /**
     * This value is kept but never read by this stub's AAIClient, which reports volume on every 40
     * ms frame; the real client spaces volume callbacks by this many ms.
     */
    public final int minVolumeCallbackTime;

    private AudioRecognizeConfiguration(Builder builder) {
        silentDetectTimeOut = builder.mSilentDetectTimeOut;
        audioFlowSilenceTimeOut = builder.mAudioFlowSilenceTimeOut;
        silentDetectTimeOutAutoStop = builder.mSilentDetectTimeOutAutoStop;
        minVolumeCallbackTime = builder.mMinVolumeCallbackTime;
    }

    public static class Builder {
        private boolean mSilentDetectTimeOut = true;
        private int mAudioFlowSilenceTimeOut = 5000;
        private boolean mSilentDetectTimeOutAutoStop = true;
        private int mMinVolumeCallbackTime = 80;

        public Builder setSilentDetectTimeOut(boolean enable) {
            mSilentDetectTimeOut = enable;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int timeoutMs) {
            mAudioFlowSilenceTimeOut = timeoutMs;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean autoStop) {
            mSilentDetectTimeOutAutoStop = autoStop;
            return this;
        }

        public Builder minVolumeCallbackTime(int timeMs) {
            mMinVolumeCallbackTime = timeMs;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(this);
        }
    }
}
