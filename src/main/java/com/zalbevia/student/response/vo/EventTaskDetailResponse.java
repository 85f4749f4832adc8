/*
 * Server response that adds a single Task to the BaseResponse fields.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.student.network.BaseResponse;

public class EventTaskDetailResponse extends BaseResponse {
    public Task task;
}
