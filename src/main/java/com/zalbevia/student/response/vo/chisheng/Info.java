/*
 * Recording quality info from a result, such as signal-to-noise ratio, clipping and volume.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Info {

    /**
     * snr : 14
     * clip : 0
     * volume : 0
     * tipId : 0
     * trunc : 0.0
     */

    public int snr;
    public double clip;
    public int volume;
    public int tipId;
    public int trunc;

}
