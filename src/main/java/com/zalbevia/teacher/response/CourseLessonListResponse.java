/*
 * Pairs a totalCount with a list of courseplan Lesson entries, not the CourseLesson type used by
 * CourseLessonInfoResponse.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.Lesson;

import java.util.List;

public class CourseLessonListResponse extends BaseResponse {

    public int totalCount;
    public List<Lesson> lessonList;

}
