/*
 * Wraps one Evaluation, the type StudentInfoResponse also carries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Evaluation;

public class StudentNeltsResponse extends BaseResponse{
    public Evaluation evaluation;
}
