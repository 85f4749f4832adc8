/*
 * Extends BaseResponse with a list of ClassCourseplanLessonModuleHwStats entries, one statistics
 * object per element.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.ClassCourseplanLessonModuleHwStats;

import java.util.List;

public class ClassCourseplanLessonHwStatsResponse extends BaseResponse {

    // 习题统计
    public List<ClassCourseplanLessonModuleHwStats> hwStatsList;

}
