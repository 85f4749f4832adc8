// Stand-in for Tencent ASR's microphone source (com.tencent.aai.audio.data.AudioRecordDataSource).
// There is no microphone here: it delivers silence, in real time, until stopped.
package com.tencent.aai.audio.data;

import java.util.Arrays;

public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;
    private long mStartMs;
    private long mSamplesRead;

    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }

    @Override
    public void start() {
        mStartMs = System.currentTimeMillis();
        mSamplesRead = 0;
    }

    @Override
    public int read(short[] buffer, int length) {
        // wait until the recorder would have captured these samples
        long dueMs = mStartMs + (mSamplesRead + length) * 1000 / SAMPLE_RATE;
        long waitMs = dueMs - System.currentTimeMillis();
        if (waitMs > 0) {
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        Arrays.fill(buffer, 0, length, (short) 0);
        mSamplesRead += length;
        return length;
    }

    @Override
    public void stop() {
    }
}
