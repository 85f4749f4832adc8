/*
 * Response with a list of Grade entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Grade;

import java.util.List;

public class GradeListResponse extends BaseResponse{
    public List<Grade> grades;
    /**
     * Kept apart from the list, so it need not equal grades.size().
     */
    public int totalCount;
}
