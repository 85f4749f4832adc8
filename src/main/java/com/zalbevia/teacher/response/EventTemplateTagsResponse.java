/*
 * Pairs an int totalCount with a list of EventTemplateTag entries in tags; the count is stored,
 * not computed from the list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplateTag;

import java.util.List;

/**
 * Response结构参照类
 * <br/>
 * 图表模板标签列表
 */
public class EventTemplateTagsResponse extends BaseResponse {

    public int totalCount;

    public List<EventTemplateTag> tags;

}
