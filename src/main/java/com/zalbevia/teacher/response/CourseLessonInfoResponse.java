/*
 * Extends BaseResponse with a single CourseLesson object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.CourseLesson;

public class CourseLessonInfoResponse extends BaseResponse {

    public CourseLesson lesson;

}
