/*
 * Wraps a list of LessonModuleBrief entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.LessonModuleBrief;

import java.util.List;

public class StudentLessonInfoResponse extends BaseResponse{
    public List<LessonModuleBrief> lessonModuleList;
}
