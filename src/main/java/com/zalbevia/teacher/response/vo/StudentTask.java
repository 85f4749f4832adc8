/*
 * A student's submission for one step of an event task, with its cover and media, like and view
 * counts and the student; the two sort constants name ordering by likes or by finish time.
 */
package com.zalbevia.teacher.response.vo;

public class StudentTask {
    public static final byte SORT_RULE_LIKE_COUNT = 1;
    public static final byte SORT_RULE_FINISH_TIME = 2;

    public long id;
    public long taskId;
    public long eventId;
    public long stepId;
    public long studentId;
    public long studentHwId;
    public byte status;
    public long createTime;
    public long startTime;
    public long finishTime;
    public String coverUrl;
    public String mediaUrl;
    public int likeCount;
    public int viewCount;
    public Student student;
}
