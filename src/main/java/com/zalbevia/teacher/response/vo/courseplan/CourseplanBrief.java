/*
 * Summary of one course package for a list view: its id, title, cover, lesson length and count,
 * status with flags for the actions allowed on it, creation time, and the schedules in effect for
 * it.
 */
package com.zalbevia.teacher.response.vo.courseplan;

import java.util.List;

public class CourseplanBrief{

    /**
     * 启用
     */
    public static final byte STATUS_ENABLE = 1;
    /**
     * 停用
     */
    public static final byte STATUS_UNABLE = 2;

    public long id; //课程包id
    public String title;  //课程包名
    public String coverUrl;
    public int lessonDurationSec; //课时时长（秒）
    public Double lessonCount; //课时数量
    /**
     * Holds STATUS_ENABLE (1) or STATUS_UNABLE (2); no other value is defined here.
     */
    public byte status; //状态 1启用 2停用
    public boolean statusToggleEnabled;
    public boolean offsetTimeConfigEnabled;
    public boolean deleteEnabled; //删除是否可用
    public long createTime; //创建时间
    public List<ScheduledCourseplan> scheduledCourseplans; //生效的课程包
}
