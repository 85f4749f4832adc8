/*
 * Splits a rhythm score into stress, tone, sense and overall parts.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Rhythm {

    public int stress;
    public int tone;
    public int sense;
    public int overall;
}
