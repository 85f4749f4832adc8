/*
 * Holds ArenaStudent entries with totalCount, studentCountLimit and studentRank.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.arena.ArenaStudent;

import java.util.List;

public class PKRankListResponse extends BaseResponse{
    public List<ArenaStudent> students;
    public long totalCount;
    /**
     * Boxed Long, unlike its sibling fields, so it can be null; unboxing null throws
     * NullPointerException.
     */
    public Long studentRank;
    public long studentCountLimit;
}
