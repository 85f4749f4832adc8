/*
 * Response with a list of ClassStatUnFinishedHw entries and a boxed Long total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassStatUnFinishedHw;

import java.util.List;

public class StatUnfinishedHwListResponse extends BaseResponse {
    /**
     * Boxed Long, so it may be null rather than 0.
     */
    public Long totalCount;
    public List<ClassStatUnFinishedHw> classStatHwList;
}
