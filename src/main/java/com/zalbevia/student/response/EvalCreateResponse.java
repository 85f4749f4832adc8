/*
 * Wraps one StudentEvaluation; EvalFinishResponse has the same shape but is a separate class.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;

public class EvalCreateResponse extends BaseResponse {

    public StudentEvaluation studentEvaluation;

}
