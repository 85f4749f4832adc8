/*
 * Audio format of an evaluation request, e.g. 2-byte samples at 16000 Hz, one channel, MP3.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Audio {

    /**
     * sampleBytes : 2
     * sampleRate : 16000
     * channel : 1
     * audioType : MP3
     */

    public int sampleBytes;
    public int sampleRate;
    public int channel;
    public String audioType;

}
