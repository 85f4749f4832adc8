/*
 * Per-class teaching statistics: student count, published, judged and finished homework counts
 * with their rates, and average score. Boxed fields stay null when a value is absent.
 */
package com.zalbevia.teacher.response.vo;

public class ClassStat {
    public Long classId;
    public Long orgId;
    public Long teacherId;
    public String headTeacher;

    public String className;
    //班级人数
    public Long studentCount;
    //已发任务数
    public Long classHwPublishedCount;
    //已批改数
    public Long hwJudgedCount;
    //批改率
    public Float hwJudgedRate;
    //累计平均分
    public Integer avgScore;
    //已完成任务数
    public Long hwFinishedCount;
    //完成率
    public Float hwFinishedRate;
    //及格率
    public Float hwPassedRate;
    //已发布任务
    public Long hwPublishedCount;
    //截止前完成任务数
    public Long hwFinishedBeforeDLCount;
    //截止前完成率
    public Float hwFinishedBeforeDLRate;
    //班级头像地址
    public String classPortraitUrl;
    //班级状态
    public byte status;

    /**
     * These are the status values 1 for normal and -1 for deleted; status is a primitive byte, so
     * it reads 0 when unset.
     */
    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_DELETED = -1;
}
