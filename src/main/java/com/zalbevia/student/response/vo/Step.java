/*
 * Describes one step of an event: its time window, status, progress counts, share picture data,
 * position on the map and tasks.
 */
package com.zalbevia.student.response.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class Step {

    public static final byte STATUS_UNPUBLISHED = 1;
    public static final byte STATUS_PUBLISHED = 3;
    public static final byte STATUS_RUNNING = 4;
    public static final byte STATUS_FINISHED = 5;
    public static final byte STATUS_TERMINATED = 6;

    /**
     * Values 1 and 3 appear in both this set and the STATUS_ set above, so a raw number alone does
     * not show which set it belongs to.
     */
    public static final byte STUDENT_STEP_STATUS_UNFINISHED = 1; //未完成 All Unfinished
    public static final byte STUDENT_STEP_STATUS_PARTIAL_FINISHED = 2; //部分完成 Some Finished
    public static final byte STUDENT_STEP_STATUS_ALL_FINISHED = 3; //全部完成 All Finished
    public static final byte STUDENT_STEP_STATUS_MISSING = 4; //已错过 Missing

    public long id;
    public String eventTitle;
    public String coverImageUrl;
    public long startTime;
    public long endTime;
    public byte status;
    public long createTime;
    public long eventId;
    public String deepLinkUrl;
    /**
     * fastjson maps this field to the JSON key eventVO rather than event, both when reading and
     * writing.
     */
    @JSONField(name = "eventVO")
    public Event event;
    public int idx;
    /**
     * Boxed, so it is null when no value is set.
     */
    public Byte studentStepStatus;
    public String sharePictureUrl;
    public boolean isFinished;
    public int taskCount;
    public int finishCount;
    public int homeworkType;
    public boolean isRemedied; // 是否是补做
    public SharePictureData sharePictureData;
    public StudentAppStepPosition studentAppStepPosition;

    public List<Task> taskList;


}
