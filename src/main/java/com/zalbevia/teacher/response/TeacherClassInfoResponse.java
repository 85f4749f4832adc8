/*
 * Response with a list of TeacherLessonBrief entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.TeacherLessonBrief;

import java.util.List;

public class TeacherClassInfoResponse extends BaseResponse{
    public List<TeacherLessonBrief> lessonList;
    public int totalCount;
}
