/*
 * A homework some students in a class have not finished, with type, mode, unfinished count, and
 * publish, deadline and exam-end times.
 */
package com.zalbevia.teacher.response.vo;

public class ClassStatUnFinishedHw {
    public long id;
    public String title;
    public byte type;
    /**
     * 适用于作业模式
     */
    public byte mode;
    public long classId;
    public Long unFinishedStudentCount;
    public Long deadlineTime;
    public Long publishTime;
    public long createTime;
    public long examEndTime;

}
