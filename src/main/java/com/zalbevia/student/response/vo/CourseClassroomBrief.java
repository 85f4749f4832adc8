package com.zalbevia.student.response.vo;

/**
 * 归属后
 * 学生直播教室信息
 */
public class CourseClassroomBrief {
    /**
     * A long ID, unlike the int IDs used for classes.
     */
    public long id;// 学生直播教室ID
    public String name;// 教室名称
    public int capacity;// 教室容量
}
