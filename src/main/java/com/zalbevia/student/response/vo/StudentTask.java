/*
 * Records one student's work on an event task, linking student, event, step, task and resulting
 * homework by id, with times, status, media URLs and view and like counts.
 */
package com.zalbevia.student.response.vo;

public class StudentTask {

    public static final byte SORT_RULE_LIKE_COUNT = 1;
    public static final byte SORT_RULE_FINISH_TIME = 2;

    public long id;

    public long studentId;

    public long eventId;

    public long stepId;

    public long taskId;

    public long studentHwId;

    public long createTime;

    public long startTime;

    public long finishTime;

    public Student student;

    public byte status;

    public String mediaUrl;

    public String coverUrl;

    public int viewCount;

    public int likeCount;

}
