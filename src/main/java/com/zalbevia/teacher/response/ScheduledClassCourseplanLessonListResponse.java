/*
 * Response with a list of CourseplanLesson entries in classCourseplanLessonList and an integer
 * total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;

import java.util.List;

public class ScheduledClassCourseplanLessonListResponse extends BaseResponse {
    public List<CourseplanLesson> classCourseplanLessonList;
    public int totalCount;
}
