/*
 * A course unit and the statistics for each of its lessons.
 */
package com.zalbevia.teacher.response.vo.coursestats;

import java.util.List;

public class UnitStats {

    public long id;
    public String title;
    public long courseId;
    public List<LessonStats> lessons;
}
