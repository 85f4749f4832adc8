/*
 * A lesson under a course unit, with classroom, type, status, lesson count and start time, shown
 * as its own item type in the unit list.
 */
package com.zalbevia.teacher.response.vo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TeacherLessonBrief implements MultiItemEntity{
    public long id;
    public long classroomId;
    public String title;
    public String info;
    public byte type;
    public Double lessonCount;
    public byte status;
    public Long startTime;
    public ClassroomBrief classroomBrief;

    /**
     * Returns 2, kept apart from the 1 that TeacherCourseUnit uses.
     */
    @Override
    public int getItemType() {
        return 2;
    }
}
