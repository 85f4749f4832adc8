/*
 * Holds one task within an event step: status, title, related work, creation, start, end and
 * publish times, finish rules, plus a per-student status.
 */
package com.zalbevia.teacher.response.vo;

public class Task {
    public static final byte STATUS_UNFINISHED = 1;

    public static final byte STATUS_UNPUBLISHED = 2;
    public static final byte STATUS_PUBLISHED = 3;
    public static final byte STATUS_RUNNING = 4;
    public static final byte STATUS_FINISHED = 5;
    public static final byte STATUS_TERMINATED = 6;
    /**
     * This second status set reuses the values 1 to 4 of the set above, so a status byte has to be
     * read against the set meant for its field; STATUS_UNCOMPLETED equals STATUS_UNFINISHED.
     */
    public static final byte STATUS_UNCOMPLETED = 1;
    public static final byte STATUS_PARTIAL_FINISHED = 2;

    public static final byte STATUS_ALL_FINISHED = 3;
    public static final byte STATUS_MISSING = 4;


    public long id;
    public long stepId;
    public long eventId;
    public byte status;
    public String title;
    public RelatedWork relatedWork;
    public long createTime;
    public long startTime;
    public long endTime;
    public FinishConfig finishConfig;
    public long publishTime;
    //task use only
    public Byte studentTaskStatus;


}
