// Stand-in for a Tencent ASR request (com.tencent.aai.model.AudioRecognizeRequest): the audio
// source and the recognition options sent to the engine.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mRequestId = sNextId.getAndIncrement();
    private final PcmAudioDataSource mDataSource;
    /**
     * These parameters are kept but never read in this stub, so they change nothing, while the
     * real request sends them to the recognition API; for example, engine_model_type picks the
     * model.
     */
    private final Map<String, Object> mParams;

    private AudioRecognizeRequest(Builder builder) {
        mDataSource = builder.mDataSource;
        mParams = new HashMap<>(builder.mParams);
    }

    public int getRequestId() {
        return mRequestId;
    }

    public PcmAudioDataSource getPcmAudioDataSource() {
        return mDataSource;
    }

    public static class Builder {
        private PcmAudioDataSource mDataSource;
        private final Map<String, Object> mParams = new HashMap<>();

        public Builder pcmAudioDataSource(PcmAudioDataSource dataSource) {
            mDataSource = dataSource;
            return this;
        }

        public Builder setEngineModelType(String type) {
            return setApiParam("engine_model_type", type);
        }

        public Builder setFilterDirty(int value) {
            return setApiParam("filter_dirty", value);
        }

        public Builder setFilterModal(int value) {
            return setApiParam("filter_modal", value);
        }

        public Builder setFilterPunc(int value) {
            return setApiParam("filter_punc", value);
        }

        public Builder setVadSilenceTime(int ms) {
            return setApiParam("vad_silence_time", ms);
        }

        public Builder setConvert_num_mode(int mode) {
            return setApiParam("convert_num_mode", mode);
        }

        public Builder setNeedvad(int value) {
            return setApiParam("needvad", value);
        }

        public Builder setWordInfo(int value) {
            return setApiParam("word_info", value);
        }

        public Builder setNoiseThreshold(float value) {
            return setApiParam("noise_threshold", value);
        }

        public Builder setApiParam(String key, Object value) {
            mParams.put(key, value);
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(this);
        }
    }
}
