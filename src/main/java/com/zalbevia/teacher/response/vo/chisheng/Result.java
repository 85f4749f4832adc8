/*
 * Scoring result of one evaluation: overall and part scores, timing, audio info and per-unit
 * Details, with rhythm for speaking evaluation.
 */
package com.zalbevia.teacher.response.vo.chisheng;

import java.util.List;

public class Result {

    public String version;
    public int forceout;
    public int overall;
    public int wavetime;
    public int en_prob;
    public int useref;
    public int usehookw;
    public int is_en;
    public int pretime;
    public int rank;
    public int integrity;
    public int delaytime;
    public int pron;
    public Fluency fluency;
    public String res;
    public int systime;
    public int accuracy;

    public Info info;
    public int textmode;
    public List<Details> details;

    // speak
    public Rhythm rhythm;
}
