/*
 * Represents a course unit as the top, expandable row of a BaseRecyclerViewAdapterHelper list
 * whose children are the unit's lessons. setLessons keeps the lessons field and the adapter's
 * sub-item list on the same list.
 */
package com.zalbevia.teacher.response.vo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TeacherCourseUnit extends AbstractExpandableItem<TeacherLessonBrief> implements MultiItemEntity{
    /**
     * getItemType returns this value, which must differ from the 2 returned by TeacherLessonBrief
     * so the adapter tells units from lessons.
     */
    public static int VIEW_TYPE_UNIT = 1;
    public long id;
    public long courseId;
    public String title;
    private List<TeacherLessonBrief> lessons;

    public TeacherCourseUnit() {
    }

    public List<TeacherLessonBrief> getLessons() {
        return lessons;
    }

    /**
     * Stores the list and also hands it to setSubItems, so expanding the row shows these lessons;
     * assigning the field alone would skip that.
     */
    public void setLessons(List<TeacherLessonBrief> lessons) {
        this.lessons = lessons;
        setSubItems(lessons);
    }

    @Override
    public int getItemType() {
        return VIEW_TYPE_UNIT;
    }

    /**
     * Level 0 marks the top of the expandable hierarchy.
     */
    @Override
    public int getLevel() {
        return 0;
    }
}
