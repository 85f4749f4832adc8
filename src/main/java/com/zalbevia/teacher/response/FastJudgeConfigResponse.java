/*
 * Response wrapper that adds one FastJudgeConfig value to the BaseResponse fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.FastJudgeConfig;

public class FastJudgeConfigResponse extends BaseResponse {
    public FastJudgeConfig fastJudgeConfig;
}
