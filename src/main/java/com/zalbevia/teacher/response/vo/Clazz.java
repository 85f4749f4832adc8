/*
 * A class with its name, grade, status, portrait and cover, students, teachers, books, lessons and
 * course plan, plus many homework and practice counters. Primitive counters default to 0, while
 * boxed fields such as avgScore, teacherId, startTime and expectedStudentCount stay null when the
 * data leaves them out.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;

import java.util.List;

public class Clazz {

    /**
     * 状态：正常
     */
    public static final Byte STATUS_NORMAL = 1;

    /**
     * 状态：删除
     */
    public static final Byte STATUS_DELETED = -1;

    //1班主任 2副班主任
    public static final byte STATUS_CLASS_MASTER = (byte) 1;

    /**
     * Together with STATUS_CLASS_MASTER these codes name teacher roles. STATUS_CLASS_MASTER has
     * the same value, 1, as STATUS_NORMAL, so the number alone does not tell the two sets apart.
     */
    public static final byte STATUS_CLASS_TUTOR = (byte) 2;


    /**
    * 主键
    */
    public int id;

    /**
    * 班级名称
    */
    public String info;

    /**
    * 当前课程
    */
    public Integer currentLessonId;

    /**
    * 学期开始时间
    */
    public Long startTime;

    /**
    * 年级
    */
    public Grade grade;

    /**
    * 对应年级
    */
    public int gradeId;
    /**
    * status
    */
    public Byte status;

    public String portraitPath;


    /** 班级头像 */
    public String portraitUrl;
    public String coverUrl;
    public String coverName;

    /**
     * 班级学生数量
     */
    public int studentCount;

    /**
     * 已完成任务数
     */
    public int finishedCount = 0;

    // 是否展开开课详情
    public boolean isExpanded;

    /**
        * 批改数
        */
    public int judgedCount = 0;

    public boolean isChecked = false;

    /**
     * 练习 状况
     */
    public int practiceJudgedCount = 0;
    /**
     * Further practice counts beside practiceJudgedCount; each one starts at 0.
     */
    public int practiceGiveupCount = 0;
    public int practiceUnfinishedCount = 0;
    public int practiceViewedCount = 0;
    public int practiceUnviewedCount = 0;

    /**
     * 精品练习 需要批阅数量
     */
    public int needJudgedCount = 0;

    /**
    * 平均分
    */
    public Integer avgScore;

    /**
     * 列表
     */
    public List<ClassStudent> classStudents;
    public List<StudentExerciseStat> studentStats;


    /**
     * 添加老师
     */
    public Teacher teacher;


    /**
     * 副班主任
     */
    public List<Teacher> assistTeacherList;

    /**
     * 主教老师列表
     */
    public List<Teacher> mainTeacherList;



    public Long createTime;

    public List<Student> students;

    /**
     * The same kinds of finished, unfinished, given-up and judged counts for non-practice work,
     * also starting at 0.
     */
    public int notPracticeFinishedCount = 0;
    public int notPracticeUnfinishedCount = 0;
    public int notPracticeGiveupCount = 0;
    public int notPracticeJudgedCount = 0;

    public Integer teacherId;

    public int organizationId;
    public String invitationCode;

    /**
     * Written fully qualified because the element type is the Lesson class from the courseplan
     * package.
     */
    public List<com.zalbevia.teacher.response.vo.courseplan.Lesson> lessonList;

    /**
     * 包含的书
     */
    public List<Book> books;

    /**
     * 预计人数
     */
    public Integer expectedStudentCount;

    /**
     * 预计结束时间
     */
    public Long scheduledFinishTime;

    // 开课表 里面的课程安排 - 正式课
    public List<CourseplanBrief> courseList;
    /**
     * Boxed, so null means the value was not given, which is kept distinct from false.
     */
    public Boolean isServiceHwEnabled;
}
