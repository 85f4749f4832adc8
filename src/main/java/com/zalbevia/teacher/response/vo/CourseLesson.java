/*
 * A course lesson with its title and list of lesson modules.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class CourseLesson  {

    public long id;
    public String title;
    public List<LessonModuleBrief> lessonModuleList;
}
