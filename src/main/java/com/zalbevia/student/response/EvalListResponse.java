/*
 * One page of StudentEvaluation records, with an int totalCount for all evaluations rather than
 * this page's size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;

import java.util.List;

public class EvalListResponse extends BaseResponse {

    public int totalCount;    //评测总数
    public List<StudentEvaluation> studentEvaluations;  //本页的评测数据

}
