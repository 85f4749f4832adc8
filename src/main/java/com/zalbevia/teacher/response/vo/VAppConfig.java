/*
 * Declares integer page IDs for the student and teacher apps, and holds a web page URL and a deep
 * link as plain public fields.
 */
package com.zalbevia.teacher.response.vo;

public class VAppConfig {

    // of studentapp
    public static final int ID_STUDENT_QB_STUDENT_HW_DETAIL = 1;// 非作业上课模式-[学校发布作业-学生作业详情]

    // of teacherapp
    public static final int ID_TEACHER_QB_HW_PUBLISH = 2;// 非作业上课模式-[学校发布作业]主页
    public static final int ID_TEACHER_QB_STUDENT_HW_DETAIL = 3;// 非作业上课模式-[学校发布作业-学生作业详情]
    public static final int ID_TEACHER_QB_HW_DETAIL = 4;// 非作业上课模式-[学校发布作业-作业详情]
    public static final int ID_TEACHER_BEFORE_LESSON_HW_PUBLISH = 5;// 作业上课模式-[即将开课]
    public static final int ID_TEACHER_CLASS_HW_STAT = 6;// 作业上课模式-班级作业统计
    public static final int ID_TEACHER_CUSTOMIZED_HW_PUBLISH = 7;// 作业上课模式-[习题作业]
    public static final int ID_TEACHER_INTERACTIVE_VIDEO_HW_PUBLISH = 8;// 作业上课模式-[互动视频]
    /**
     * No constant uses 9 or 21, and each declared ID is distinct.
     */
    public static final int ID_TEACHER_KET_HW_PUBLISH = 10;// 作业上课模式-[KET技巧专项]
    public static final int ID_TEACHER_VOCABULARY_MASTERY = 11; // 作业上课模式-[单词掌握]
    public static final int ID_TEACHER_KET_HW_REPORT = 12;// 作业上课模式-[KET技巧专项]-查看报告
    public static final int ID_TEACHER_POCKET_BOOK_HOME = 13;// 口袋教材-导航入口
    public static final int ID_TEACHER_CLASS_STAT_LIST = 14;// 作业上课模式-课后作业列表(点击班级数)
    /**
     * Student IDs are interleaved with teacher IDs rather than grouped, so the teacher-app heading
     * above does not cover every constant below it.
     */
    public static final int ID_STUDENT_INTERACT_CLASS_BATTLE = 15;// 课堂互动-抢+投票-课堂答题
    public static final int ID_TEACHER_INTERACT_CLASS_BATTLE = 16;// 课堂互动-抢+投票-老师互动页
    public static final int ID_TEACHER_INTERACT_CLASS_TEXT_READ = 17;// 课堂互动-课堂朗读
    public static final int ID_TEACHER_LY_HW_PUBLISH = 18;// 作业上课模式-[兰亭]
    public static final int ID_STUDENT_COURSEPLAN = 19;// 学习规划-学生端
    public static final int ID_TEACHER_COURSEPLAN = 20; // 学习规划-老师端
    public static final int ID_TEACHER_INTERACT_CLASS_COMMUNICATION = 22;// 课堂互动-随机提问
    public static final int ID_TEACHER_ORG_BOOK_LIST = 23; // 教研-教研会-【我上传的】和【下载】
    public static final int ID_TEACHER_EVENT_INTRODUCTION_UPDATE = 24; // 教学能力活动-活动介绍-更新

    /**
     * Both fields start unset, so either may be null.
     */
    public String webPageUrl;
    public String deepLink;
}
