/*
 * Holds a single Step as the payload of a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Step;

public class EventStepDetailResponse extends BaseResponse{
    public Step step;
}
