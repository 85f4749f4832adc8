package com.zalbevia.teacher.response.vo;

import java.util.List;

// 班级直播观看情况
public class ClazzLiveroomAudience {

    /**
     * Live-room viewing figures for one class.
     */
    public int id;
    public boolean isExpand;
    public String info;
    // The class's grade; its info goes in front of the class name.
    public Grade grade;
    //观看人数，
    public int totalCount;
    //观看人数,去重后的人数
    public int totalStudentCount;
    //参与上课的班级学生
    public int activeStudentCount;
    //参与上课班级学生+其他人数
    public int activeCount;
    /**
     * Students listed for this class's viewing figures.
     */
    public List<Student> studentList;
    /**
     * 其他人数
     */
    public Integer otherAudienceCount;



}
