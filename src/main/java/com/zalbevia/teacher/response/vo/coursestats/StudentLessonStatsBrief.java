/*
 * One lesson's module progress for a student; for example, 3 of 5 modules complete.
 */
package com.zalbevia.teacher.response.vo.coursestats;

public class StudentLessonStatsBrief {

    public long id;
    public long lessonId; //课次ID
    public String title; //学生课次名称
    public int completeLessonModuleCount; //当前学生完结模块数
    public int lessonModuleCount; //课次下面模块总个数
}
