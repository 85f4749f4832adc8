// Stand-in for Tencent ASR's audio source (com.tencent.aai.audio.data.PcmAudioDataSource):
// 16 kHz mono 16-bit samples.
package com.tencent.aai.audio.data;

public interface PcmAudioDataSource {
    void start();

    /** Fills the buffer with the next samples; returns how many, or -1 at the end. */
    int read(short[] buffer, int length);

    void stop();
}
