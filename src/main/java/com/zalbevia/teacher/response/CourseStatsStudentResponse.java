/*
 * Extends BaseResponse with one StudentCourseStatsDetail object in the info field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.StudentCourseStatsDetail;

public class CourseStatsStudentResponse extends BaseResponse {

    public StudentCourseStatsDetail info;

}
