/*
 * Step of an event with an index, a status, a time window, task and finished counts, its task
 * list, its position in the student app and share picture data.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Step {
    /**
     * 当前步骤状态: 1未完成, 2部分完成，3全部完成，4待开始，5已结束，6已终止
     */
    public static final byte STATUS_UNFINISHED = 1;
    public static final byte STATUS_PARTIAL_FINISHED = 2;
    public static final byte STATUS_ALL_FINISHED = 3;
    public static final byte STATUS_PUBLISHED = 3;
    public static final byte STATUS_RUNNING = 4;
    public static final byte STATUS_MISSING = 4;
    public static final byte STATUS_FINISHED = 5;
    public static final byte STATUS_TERMINATED = 6;

    public long id;
    public long eventId;
    public int idx;
    /**
     * 当前步骤状态: 1未完成, 2部分完成，3全部完成，4待开始，5已结束
     */
    public byte status;
    /**
     * Boxed, so it is null when absent, unlike status.
     */
    public Byte studentStepStatus;
    public boolean isFinished;
    public long startTime;
    public long endTime;
    public long createTime;
    public int taskCount;   //本步骤下的Task数目
    public int finishCount;

    /**
     * 步骤作业类型
     */
    public int homeworkType;

    /**
     * 分享图
     */
    public String sharePictureUrl;

    /**
     * 封面图
     */
    public String coverImageUrl;

    /**
     * 步骤在学生端的位置
     */
    public StudentAppStepPosition studentAppStepPosition;

    /**
     * 步骤里的任务列表
     */
    public List<Task> taskList;

    /**
     * 分享图的数据对象
     */
    public SharePictureData sharePictureData;
}
