/*
 * Rhythm sub-scores: overall plus sense, tone and stress, e.g. 81, 78, 96 and 90.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Rhythm {

    /**
     * overall : 81
     * sense : 78
     * tone : 96
     * stress : 90
     */

    public int overall;
    public int sense;
    public int tone;
    public int stress;


}
