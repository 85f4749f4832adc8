/*
 * Pairs a totalCount with a list of StudentCourseStats, while CourseStatsStudentResponse holds a
 * StudentCourseStatsDetail instead.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.StudentCourseStats;

import java.util.List;

public class CourseStatsStudentsResponse extends BaseResponse {

    public int totalCount;
    public List<StudentCourseStats> students;

}
