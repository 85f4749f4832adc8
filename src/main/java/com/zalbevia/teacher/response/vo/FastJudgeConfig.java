/*
 * Two skip-rate thresholds, defaulting to 0.10 and 0.30 so medium sits below high, each paired
 * with its own hint text, plus a manual page URL.
 */
package com.zalbevia.teacher.response.vo;

public class FastJudgeConfig {

    public double skipQuestionRateMediumThreshold = 0.10D;
    public double skipQuestionRateHighThreshold = 0.30D;

    public String skipQuestionRateMediumHintText;
    public String skipQuestionRateHighHintText;
    public String manualPageUrl;

}
