package com.zalbevia.teacher.response.vo.coursestats;

/**
 * Statistics for one lesson within a unit. lessonCount is a float, so a lesson can count as part
 * of a unit.
 */
public class LessonStats {

    public long id;
    public long unitId; //单元id
    public long classroomId;
    public long startTime; //商课开课时间
    public String title;
    public float lessonCount; //课时总数
    public int studentCount;  //订购课程人数
    public int participateStudentCount; //参与人数
    public float completionRate; //完成率
    public String info; //当前课次下面课程包信息
    public byte status; //1 未开始 2 上课中 3 已结束
    public byte type; //1 系统课 2 跟进课
    public int lessonModuleCount; //模块总数
    /**
     * Can be lower than lessonModuleCount.
     */
    public int visibilityLessonModuleCount;
}
