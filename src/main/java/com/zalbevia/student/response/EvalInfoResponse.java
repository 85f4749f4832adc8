/*
 * Wraps a single StudentEvaluation in one public field, studentEvaluation.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;

public class EvalInfoResponse extends BaseResponse {

    public StudentEvaluation studentEvaluation;   //评测

}
