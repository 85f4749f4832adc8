/*
 * Holds audio info values: volume, clip, trunc, snr and a tip ID; only clip is fractional.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Info {

    public int volume;
    public double clip;
    public int trunc;
    public int snr;
    public int tipId;
}
