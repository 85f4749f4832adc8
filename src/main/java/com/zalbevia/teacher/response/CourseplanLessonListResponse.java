/*
 * Pairs a totalCount with a list of CourseplanLesson entries, a different type from the Lesson in
 * CourseLessonListResponse.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;

import java.util.List;

public class CourseplanLessonListResponse extends BaseResponse {

    public int totalCount;

    public List<CourseplanLesson> lessonList;

}
