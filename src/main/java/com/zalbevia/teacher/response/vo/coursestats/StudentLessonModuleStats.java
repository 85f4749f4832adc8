/*
 * A student's result on one lesson module: study minutes, score, and the finished status, checked
 * against the three STATUS constants.
 */
package com.zalbevia.teacher.response.vo.coursestats;

public class StudentLessonModuleStats {

    public static final byte STATUS_UNFINISHED = 0;
    public static final byte STATUS_FINISHED = 1;
    public static final byte STATUS_OVERTIME_FINISHED = 2;

    public long studentLessonId;
    public long studentId;
    public long lessonId;
    public long startTime;

    public int studyTimeInMinute; //学习时长(分钟)

    public Integer score; //模块得分
    /**
     * 0 is STATUS_UNFINISHED, 1 is STATUS_FINISHED, and 2 is STATUS_OVERTIME_FINISHED.
     */
    public byte finishedStatus; //完成状态 //0 未完成 1 按时完成 2 延时完成
    public byte moduleType; //模块类型
}
