/*
 * Combines one overall ClassCourseplanLessonModuleHwStats object with a list of StudentHomework
 * entries, so a single response carries both the summary and the per-student rows.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.courseplan.ClassCourseplanLessonModuleHwStats;

import java.util.List;

public class ClassCourseplanLessonModuleDetailResponse extends BaseResponse {

    // 习题总体统计
    public ClassCourseplanLessonModuleHwStats hwStats;

    // 学生习题列表
    public List<StudentHomework> studentHomeworkList;

}
