/*
 * Response with two boolean flags, both false unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class HwConfigResponse extends BaseResponse {
    public boolean isFastJudgeEnabled;
    public boolean isFastRemindEnabled;
}
