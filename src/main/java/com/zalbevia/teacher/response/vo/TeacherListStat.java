/*
 * Per-teacher homework statistics: publish, finish and judge counts, rates, class and student
 * counts, text, audio and fast judging counts, average score and evaluation; every field is boxed
 * and may be null.
 */
package com.zalbevia.teacher.response.vo;

public class TeacherListStat {
    public String teacherPortraitUrl;
    public String teacherName;
    public Long hwPublishedCount;
    public Long hwFinishedCount;
    public Long hwJudgedCount;
    public Float hwFinishedRate;
    public Long classCount;
    public Long studentCount;
    public Float avgHwFinishedCount;
    public Long classHwPublishedCount;
    public Long hwTextJudgedCount;
    public Long hwAudioJudgedCount;
    public Long hwFastJudgedCount;
    public Long avgScore;
    public Float evaluation;
    public Long teacherId;
}
