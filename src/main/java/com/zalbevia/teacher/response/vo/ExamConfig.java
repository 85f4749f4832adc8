/*
 * Exam settings: duration, start and end times, full score, and a map from Long keys to Double
 * scores.
 */
package com.zalbevia.teacher.response.vo;

import java.util.Map;

public class ExamConfig {
    public long examDuration;

    public Map<Long, Double> questionScoreMap;

    public long examStartTime;
    public long examEndTime;

    public int fullScore;
}
