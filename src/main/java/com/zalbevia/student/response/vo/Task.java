/*
 * Describes an event task with its related work, finish settings, cover and times, and carries two
 * separate status scales. status follows the task codes 1 to 6, and studentTaskStatus uses the
 * STUDENT_TASK_ codes 1 to 4. Because both scales reuse 1 to 4, read a value against its own
 * field: 3 in status is published, while 3 in studentTaskStatus is all finished.
 */
package com.zalbevia.student.response.vo;

public class Task {
    // 未完成描述的状态
    public static final byte STATUS_UNCOMPLETED = 1;
    // 已完成描述，但未发布任务的状态
    public static final byte STATUS_UNPUBLISHED = 2;
    // 已发布，但未完成阅读任务的状态
    public static final byte STATUS_PUBLISHED = 3;
    // 正在阅读的状态
    public static final byte STATUS_RUNNING = 4;
    // 已结束，且已上传任务结果状态
    public static final byte STATUS_FINISHED = 5;
    // 已结束，但未上传任务结果状态
    public static final byte STATUS_TERMINATED = 6;
    //学生还未开始阅读的状态
    public static final byte STUDENT_TASK_STATUS_UNFINISHED = 1;
    //学生正在阅读的状态
    public static final byte STUDENT_TASK_STATUS_PARTIAL_FINISHED = 2;
    //学生已经阅读的状态
    public static final byte STUDENT_TASK_STATUS_ALL_FINISHED = 3;
    //学生缺勤的状态
    public static final byte STUDENT_TASK_STATUS_MISSING = 4;

    public long id;

    public long eventId;

    public long stepId;

    public String title;

    public RelatedWork relatedWork;

    public FinishConfig finishConfig;

    public byte status;

    public String coverUrl;

    public long createTime;

    public long publishTime;

    public long startTime;

    public long endTime;

    public byte studentTaskStatus;

}
