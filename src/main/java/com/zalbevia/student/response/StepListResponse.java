/*
 * Pairs a Step list with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Step;

import java.util.List;

public class StepListResponse extends BaseResponse{
    public int totalCount;
    public List<Step> stepList;
}
