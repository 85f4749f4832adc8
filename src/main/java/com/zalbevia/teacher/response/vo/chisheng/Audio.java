/*
 * Describes audio format: sample rate, bytes per sample, channel and audio type.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Audio {

    public int sampleRate;
    public int sampleBytes;
    public int channel;
    public String audioType;
}
