/*
 * Parameter bundle for opening a page: pageId names the target page, usually one of the VAPP_PAGE_
 * string constants, and the other fields carry ids, flags and extra strings for that page. All
 * fields are public and mutable; most start at Java defaults, while interActiveLiveVersion and
 * customConfigId are set by field initialisers.
 */
package com.zalbevia.student.VAPPSdk.vo;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.manager.GlobalSettingManager;

public class VAppParams {
    /**
     * 批改作业
     */
    public static final String VAPP_PAGE_TEACHER_JUDGE = "page_teacher_judge";

    /**
     * 布置作业
     */
    public static final String VAPP_PAGE_TEACHER_PUBLISH = "page_teacher_publish";

    /**
     * 查看原卷：
     */
    public static final String VAPP_PAGE_TEACHER_VIEW_EXERCISE = "page_teacher_viewExercise";

    /**
     * 口语交际作业
     */
    public static final String VAPP_PAGE_STUDENT_HOMEWORK = "page_student_homework";

    /**
     * 自学中心
     */
    public static final String VAPP_PAGE_STUDENT_SELF_STUDY = "page_student_selfStudy";

    /**
     * 图书详情
     */
    public static final String VAPP_PAGE_STUDENT_BOOK_DETAIL = "page_student_bookDetail";


    /**
     * 查看教材
     */
    public static final String VAPP_PAGE_DEEPLINK = "page_deepLink";


    /**
     * 查看公开题库习题
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_VIEW_STUDENT_HW = "page_teacher_foreign_viewStudentHw";

    /**
     * 查看班级习题
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_VIEW_CLASS_HW = "page_teacher_foreign_viewClassHw";

    /**
     * 布置班级习题
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_PUBLISH_CLASS_HW = "page_teacher_foreign_publishClassHw";

    /**
     * 提交作业
     */
    public static final String VAPP_PAGE_STUDENT_FOREIGN_VIEW_HW = "page_student_foreign_viewHw";



    /**
     * Any string is stored; nothing here ties it to the VAPP_PAGE_ constants.
     */
    public String pageId;
    /**
     * A raw string passed through as is, with no parsing in this class.
     */
    public String params;
    /**
     * 是否横屏：
     */
    public boolean isLandScape;

    /**
     * The primitive long ids default to 0 when the caller does not set them.
     */
    public long bookId;

    public long bookSectionMenuBookRelId;

    /**
     * 暂时只用于英语学科
     */
    public int lessonId;

    public long courseClassCourseId;

    /**
     * Boxed, so it stays null when unset, unlike the primitive ids above that default to 0; the
     * same holds for homeworkId and studentHomeworkId.
     */
    public Long foreignId;

    public boolean noReady;

    /**
     * 作业id
     */
    public Integer homeworkId;


    /**
     * 学生作业id
     */
    public Long studentHomeworkId;


    /**
     * Defaults to 0 like the other primitive ids.
     */
    public long classroomId;

    public long battleId;


    /**
     * 学科直播互动课专用，表明当前版本
     */
    public String interActiveLiveVersion="1.2.0";

    /**
     * 广告参数
     */
    public String customVAppParamStr;

    /**
     * Read from GlobalSettingManager each time an instance is created, using the application
     * object from Utils.getApp(), so it holds the setting as it was at creation and does not
     * follow later changes.
     */
    public String customConfigId = GlobalSettingManager.GetCustomConfigId(Utils.getApp());

}
