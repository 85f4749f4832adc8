/*
 * Extends BaseResponse with a list of LessonModuleStats entries in the lessonModules field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.LessonModuleStats;

import java.util.List;

public class CourseStatsLessonModuleListResponse extends BaseResponse {

    public List<LessonModuleStats> lessonModules;

}
