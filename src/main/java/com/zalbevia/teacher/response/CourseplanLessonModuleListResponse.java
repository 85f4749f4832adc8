/*
 * Pairs an int totalCount with a list of CourseplanLessonModuleBrief entries held in
 * courseplanLessonModules; the count is a separate stored int.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;

import java.util.List;

public class CourseplanLessonModuleListResponse extends BaseResponse {

    public int totalCount;

    public List<CourseplanLessonModuleBrief> courseplanLessonModules;

}
