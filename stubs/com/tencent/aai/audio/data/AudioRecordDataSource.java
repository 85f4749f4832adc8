// Stand-in for Tencent ASR's microphone source (com.tencent.aai.audio.data.AudioRecordDataSource):
// the device's microphone, read through AudioRecord (16 kHz mono 16-bit) in real time until stopped.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord mRecord;
    private long mStartMs;
    private long mSamplesRead;

    /**
     * The flag is ignored here, so nothing is ever written to disk, while in the real SDK true
     * saves the recorded audio to files.
     */
    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }

    @Override
    public void start() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 640 * 4));
        mRecord.startRecording();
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
        // read as bytes (little-endian samples); a microphone that gives nothing is silent
        byte[] bytes = new byte[length * 2];
        int n = mRecord.read(bytes, 0, bytes.length);
        if (n < 0) {
            return n;
        }
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer, 0, n / 2);
        mSamplesRead += n / 2;
        return n / 2;
    }

    @Override
    public void stop() {
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }
}
