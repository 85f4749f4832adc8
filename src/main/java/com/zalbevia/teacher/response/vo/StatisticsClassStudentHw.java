/*
 * One student's homework row in a class statistics screen. type selects the kind and so which
 * counters apply: question counts, listen counts or answerContentCount. status tells published
 * apart from finished before or after the deadline.
 */
package com.zalbevia.teacher.response.vo;

/**
 * Description:     老师端，班级学生作业统计界面
 *
 */

public class StatisticsClassStudentHw {
    public static final byte TYPE_COMMON_HW = 1;
    public static final byte TYPE_COMMON_LISTEN = 2;
    public static final byte TYPE_COMMON_MICRO = 3;

    public static final byte STATUS_PUBLISH = 1;
    public static final byte STATUS_FINISH_BEFORE_DEADLINE = 2;
    public static final byte STATUS_FINISH_AFTER_DEADLINE = 3;


    /**
     * 自定义作业的提交形态类型
     **/
    public static final byte SUBMIT_TYPE_VIDEO = 2;// 视频提交的作业
    public static final byte SUBMIT_TYPE_AUDIO = 1;//音频提交的作业
    public static final byte SUBMIT_TYPE_IMAGE = 3;// 图片提交的作业

    public byte type;
    public long studentId;
    public String title;
    public long classId;
    public byte status;
    public long studentHwId;

    // 通用作业参数
    public long questionCount;
    public long correctQuestionCount;
    public long wrongQuestionCount;

    //通用听课参数
    public Long listenTimes;
    public long listenLength;

    //微课参数
    public long answerContentCount;

    public byte submitType;
    public Long score;

}
