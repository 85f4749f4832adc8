/*
 * Pairs the current Evaluation with the student's previous StudentEvaluation. Per the field notes,
 * either may be null, so callers must check both before use.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Evaluation;
import com.zalbevia.student.response.vo.StudentEvaluation;

public class EvalIndexResponse extends BaseResponse {

    public Evaluation evaluation;     //评测。如果当前评测活动已关闭或者不存在，这个字段返回null
    public StudentEvaluation lastStudentEvaluation;    //无论当前评测是否关闭或者不存在，都需要查询到本学员参与过的上一个评测记录详情，这个字段可能为null(此时表示学员没有在进行评测或没有参与过其他评测）

}
