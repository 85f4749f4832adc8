/*
 * Exam timing, full score, score display mode and per-topic scores keyed by Long, so a lookup with
 * an int key boxes to Integer and finds nothing.
 */
package com.zalbevia.student.response.vo;

import java.util.Map;

public class ExamConfig {

    public long examDuration;
    public long examStartTime;
    public long examEndTime;

    // map topicId >> score
    public Map<Long, Double> questionScoreMap;
    public byte scoreShowType;
    public int fullScore;

    public static final byte SCORE_SHOW_TYPE_NORMAL = 1;
    public static final byte SCORE_SHOW_TYPE_LEVEL = 2;
}
