/*
 * Builds the parameters for opening a VApp page: a page id from the VAPP_PAGE_ constants, a JSON
 * string of page parameters, and optional ids for homework, books, battles and custom practice.
 * The constructor fills customConfigId from GlobalSettingManager using the application from
 * Utils.getApp() and fixes interActiveLiveVersion, so every instance carries both without the
 * caller setting them. The caller then sets the remaining public fields directly. The exception is
 * teacherEnableHwShow, which is private and goes through its getter and setter.
 */
package com.zalbevia.teacher.VAPPSdk.vo;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.teacher.manager.GlobalSettingManager;

import java.util.List;

/**
 * VApp页面构建参数
 *
 */
public class VAppParams {


    public static final String VAPP_PAGE_DEEPLINK = "page_deepLink";

    /** 老师作业详情页 **/
    public static final String VAPP_PAGE_TEACHER_CLASS_HOMEWORK = "page_teacher_class_homework";

    /** 老师判作业页 **/
    public static final String VAPP_PAGE_TEACHER_JUDGE = "page_teacher_judge";

    /**
     * 学生作业详情页
     **/

    public static final String VAPP_PAGE_STUDENT_HOMEWORK = "page_student_homework";

    /**
     * 学生进入绘本详情
     **/

    public static final String VAPP_PAGE_STUDENT_BOOK_DETAIL = "page_student_bookDetail";

    /**
     * 老师进入群活动编辑简介页
     **/
    public static final String VAPP_PAGE_TEACHER_EDIT_EVENT_INTRODUCTION = "page_teacher_edit_event_introduction";

    /**
     * 老师直接进入作业练习查看页面
     **/
    public static final String VAPP_PAGE_TEACHER_VIEW_EXERCISE = "page_teacher_viewExercise";

    /**
     * 老师发布作业，用于未达到批量发布前引导到发布一本书（从订购书籍到预览页)
     **/
    public static final String VAPP_PAGE_TEACHER_PUBLISH = "page_teacher_publish";

    /**
     * 老师发布超纲自定义作业，进入自定义练习创建页，用户选完练习后可进入发布页
     */
    public static final String VAPP_PAGE_TEACHER_CUSTOM_PRACTICE = "page_teacher_publish_mix_customized_practice";

    /**
     * 查看自定义练习
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_VIEW_CLASS_HW = "page_teacher_foreign_viewClassHw";

    /**
     * 老师批阅自定义练习
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_VIEW_STUDENT_HW = "page_teacher_foreign_viewStudentHw";

    /**
     * 平台发布自定义汉语作业
     */
    public static final String VAPP_PAGE_TEACHER_FOREIGN_PUBLISH_CLASS_HW = "page_teacher_foreign_publishClassHw";

    /**
     * 学生作答自定义作业
     */
    public static final String VAPP_PAGE_STUDENT_FOREIGN_VIEW_HW = "page_student_foreign_viewHw";

    /**
     * 页面Id
     */
    public String pageId;

    /**
     * pageId对应的参数，JSON String 格式
     */
    public String params;

    /**
     * 页面来源
     */
    public String sourceHtml;

    /**
     * Filled by the constructor from global settings; assigning it afterwards replaces that value.
     */
    public String customConfigId;

    /**
     * 互动直播版本
     */
    public String interActiveLiveVersion;

    /**
     * 老师作业布置模式 自定义练习使用
     **/
    public byte hwMode;

    /**
     * 自定义练习相关Id
     */
    public Long foreignId;

    /**
     * 作业id 自定义练习使用
     */
    public Integer classHomeworkId;

    /**
     * 绘本ID
     */
    public Integer bookId;

    /**
     * 系列课ID
     */
    public Long battleId;

    /**
     * 学生作业ID
     */
    public Long studentHomeworkId;

    /**
     * 自定义填充可选择的题目Id
     **/
    public List<Integer> questionIds;

    /**
     * 自定义练习中打开更新题目信息仅做路由转发 原编辑时开启异步
     **/
    public boolean noReady;

    /**
     * 自定义练习支持编辑
     **/
    public boolean canEdit;

    /**
     * Private unlike the other flags, so read and write it through isTeacherEnableHwShow and
     * setTeacherEnableHwShow; it defaults to false.
     */
    private boolean teacherEnableHwShow;

    /**
     * 标识是否横屏直播中的竖屏老师端
     **/
    public boolean isLandScape;

    /**
     * 自定义练习作业类型，故事读or课前预习
     **/
    public byte hwType;

    /**
     * Primitive, so it reads 0 when never set, while the boxed ids above stay null.
     */
    public long classroomId;

    public boolean isTeacherEnableHwShow() {
        return teacherEnableHwShow;
    }

    public void setTeacherEnableHwShow(boolean teacherEnableHwShow) {
        this.teacherEnableHwShow = teacherEnableHwShow;
    }

    /**
     * Reading the config id goes through the application context from Utils.getApp(), so that
     * context must be available when an instance is created.
     */
    public VAppParams() {
        this.customConfigId = GlobalSettingManager.GetCustomConfigId(Utils.getApp());
        // Hard-coded here for every instance rather than read from settings.
        this.interActiveLiveVersion = "1.2.0";
    }

}
