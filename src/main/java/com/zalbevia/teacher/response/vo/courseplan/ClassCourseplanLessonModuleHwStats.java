package com.zalbevia.teacher.response.vo.courseplan;

/**
 * Per-module homework statistics for one class. Boxed fields stay null when the server sends no
 * value, so callers must check before unboxing.
 */
public class ClassCourseplanLessonModuleHwStats {

    public int classHwId; //班级作业id
    public int classId; //班级id
    public long courseplanLessonModuleId; //课时模块id
    public int subQuestionCount; //子题数
    public int questionCount; //题数
    public String title; //作业标题
    public Integer averageScore; //平均分
    public Float finishRate; //完成率
    public Integer avgTotalStudyLength; //平均学习时长(秒)
}
