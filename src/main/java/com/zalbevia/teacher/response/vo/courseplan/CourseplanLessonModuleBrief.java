/*
 * Brief view of one module inside a course-plan lesson: its type codes, its icon, its time-offset
 * settings for a plan, and a helper that turns a module type code into a localized display name.
 */
package com.zalbevia.teacher.response.vo.courseplan;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

public class CourseplanLessonModuleBrief {

    public static final byte MODULE_TYPE_QUESTIONGROUP = 1; //小测
    public static final byte MODULE_TYPE_PREVIEW_HOMEWORK = 2; //预习作业
    public static final byte MODULE_TYPE_REVIEW_HOMEWORK = 3; //复习作业
    public static final byte MODULE_TYPE_COURSE_WARE = 4; //课件
    public static final byte MODULE_TYPE_UPLOADED_RESOURCES = 5; //其他资料
    public static final byte MODULE_TYPE_EXAM = 6; //单元测试

    public long id;
    public String title;
    public String iconUrl;
    public byte type;
    /**
     * Takes the MODULE_TYPE codes 1 to 6 below; getNameByModuleType turns these codes into names.
     */
    public byte moduleType; //模块类型 1小测 2预习作业 3复习作业 4课件
    public ModuleTimeOffset timeOffset; //创建课程计划用
    public Integer startHourOffset; //费课时计划预估完成时间起始相对时差数
    public Integer endHourOffset; //费课时计划预估完成时间结束相对时差数

    /**
     * Compares the code with each MODULE_TYPE constant in turn and reads the matching string from
     * the application's resources. For example, 3 gives the review-homework name and 6 gives the
     * unit-test name.
     */
    public static String getNameByModuleType(byte moduleType) {
        if(moduleType == MODULE_TYPE_PREVIEW_HOMEWORK){
            return Utils.getApp().getString(R.string.te_string_id607);
        }else if(moduleType == MODULE_TYPE_REVIEW_HOMEWORK) {
            return Utils.getApp().getString(R.string.te_string_id606);
        }else if(moduleType == MODULE_TYPE_QUESTIONGROUP) {
            return Utils.getApp().getString(R.string.te_courseplan_module_questiongroup);
        }else if(moduleType == MODULE_TYPE_COURSE_WARE){
            return Utils.getApp().getString(R.string.te_courseplan_module_course_ware);
        }else if(moduleType == MODULE_TYPE_UPLOADED_RESOURCES){
            return Utils.getApp().getString(R.string.te_courseplan_module_uploaded_resources);
        }else if(moduleType == MODULE_TYPE_EXAM){
            return Utils.getApp().getString(R.string.te_courseplan_module_unit_test);
        }else{
            return Utils.getApp().getString(R.string.te_string_id443);
        }
    }
}
