/*
 * Wraps one StudentEvaluation in studentEvaluation, the same shape as EvalCreateResponse.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;

public class EvalFinishResponse extends BaseResponse {

    public StudentEvaluation studentEvaluation;

}
