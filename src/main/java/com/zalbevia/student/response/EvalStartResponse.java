/*
 * Holds an int studentEvaluationId together with its complete list of Topic objects.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Topic;

import java.util.List;

public class EvalStartResponse extends BaseResponse {

    public int studentEvaluationId;     //评测id
    public List<Topic> topics;          //所有题目

}
