/*
 * Holds one EventTemplate together with an ossBaseUrl string returned alongside it.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;

/**
 * Response结构参照类
 * <br/>
 * 图表模板详情
 */
public class EventTemplateDetailResponse extends BaseResponse {

    public EventTemplate eventTemplate;

    public String ossBaseUrl;

}
