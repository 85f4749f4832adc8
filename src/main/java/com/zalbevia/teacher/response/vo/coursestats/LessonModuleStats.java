package com.zalbevia.teacher.response.vo.coursestats;

/**
 * Statistics for one module within one lesson. The boxed rate, score and time fields may be null.
 */
public class LessonModuleStats {

    public long id;
    public long lessonId;
    public long courseplanLessonModuleId;
    public String iconUrl;

    public byte type; //1:常规模块 2:课前任务 3:课堂直播 4:课后作业
    public byte status; //0 未开始 1 进行中 2 已完成
    public byte moduleType; //1 小测 2 预习作业 3 复习作业 4 课件
    public long startTime;
    /**
     * Must be read according to moduleType. It is nullable, so check for null before unboxing.
     */
    public Long foreignId; //非必须。意义随moduleType不同而不同,比如 互动小测对应记录id,复习作业对应classhw id
    public Float completeRate; //完成率
    public Integer avgScore; //平均分
    public Integer avgTimeInMinute;
    public String deepLinkUrl;
}
