/*
 * Holds a list of Topic objects in its single topics field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Topic;

import java.util.List;

public class EvalTopicsResponse extends BaseResponse {

    public List<Topic> topics;

}
