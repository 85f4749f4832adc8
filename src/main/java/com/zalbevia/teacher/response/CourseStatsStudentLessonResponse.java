/*
 * Holds a list of StudentLessonModuleStats in a field also named lessonModules, but with a
 * different element type than CourseStatsLessonModuleListResponse.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.StudentLessonModuleStats;

import java.util.List;

public class CourseStatsStudentLessonResponse extends BaseResponse {

    public List<StudentLessonModuleStats> lessonModules;

}
