/*
 * Per-student homework statistics as the server sends them: counts of published, finished,
 * on-time, judged and shared homework, finish, judge and pass rates, average score and study time.
 * Each count and rate is boxed, so any of them may be null when absent, and toString prints null
 * rather than failing. The linked organization student is private and reached only through its
 * getter and setter.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.student.response.vo.OrganizationStudent;

public class StudentListStat {
    /**
     * Values for status; the field is a primitive byte, so a record with no status set reads as 0,
     * which matches neither.
     */
    public static final byte STATUS_DELETED=-1;
    public static final byte STATUS_NORMAL=1;
    public String portraitUrl;
    public Long stuId;
    public String stuName;
    public Long hwPublishedCount;
    public Long hwFinishedCount;
    public Long hwFinishedBeforeDLCount;
    public Long hwJudgedCount;
    public Long hwSharedCount;
    public Long exFinishedCount;
    public Float hwFinishedRate;
    public Float hwJudgedRate;
    public Integer avgScore;
    public Long studyLength;//学习总时长
    public Float hwPassedRate;
    public Long finishQuestionCount;
    public byte status;
    /**
     * Held privately; the setter stores the given reference with no checks.
     */
    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        return "StudentListStat{" +
                "stuId=" + stuId +
                ", stuName='" + stuName + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", hwPublishedCount=" + hwPublishedCount +
                ", hwFinishedCount=" + hwFinishedCount +
                ", hwFinishedBeforeDLCount=" + hwFinishedBeforeDLCount +
                ", hwJudgedCount=" + hwJudgedCount +
                ", hwSharedCount=" + hwSharedCount +
                ", exFinishedCount=" + exFinishedCount +
                ", hwFinishedRate=" + hwFinishedRate +
                ", hwJudgedRate=" + hwJudgedRate +
                ", avgScore=" + avgScore +
                ", studyLength=" + studyLength +
                ", hwPassedRate=" + hwPassedRate +
                ", finishQuestionCount=" + finishQuestionCount +
                ", status=" + status +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
