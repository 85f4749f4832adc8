/*
 * Response with a list of StudentEvaluation entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentEvaluation;

import java.util.List;

public class StudentEvaluationListResponse extends BaseResponse {
    public List<StudentEvaluation> studentEvaluations;
    public int totalCount;
}
