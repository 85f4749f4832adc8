package com.zalbevia.teacher.response.vo.courseplan;

/**
 * One lesson in a course package template. Its start and end times are boxed and may be null.
 */
public class CourseplanLesson {

    public long id;
    public String title;
    public int lessonDurationSec; //课时时长(秒)
    public Double lessonCount; //单课时数
    public byte status; //状态 1 开启 2 关闭
    public Long startTime; //课时上课时间
    public Long endTime;  //下课时间
}
