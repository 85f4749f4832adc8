/*
 * Pairs an int totalCount with a list of EventTemplate entries; EventTemplateDetailResponse holds
 * a single template plus a base URL string.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;

import java.util.List;

/**
 * Response结构参照类
 * <br/>
 * 图表模板列表Response
 */
public class EventTemplateListResponse extends BaseResponse {

    public int totalCount;

    public List<EventTemplate> eventTemplateList;

}
