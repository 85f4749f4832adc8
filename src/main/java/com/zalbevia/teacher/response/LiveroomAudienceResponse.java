/*
 * Response listing ClazzLiveroomAudience entries and a count of other audience members.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClazzLiveroomAudience;

import java.util.List;

public class LiveroomAudienceResponse extends BaseResponse{

    public List<ClazzLiveroomAudience> classes;
    /**
     * Boxed Integer that may be null, so unboxing it to int without a check can throw
     * NullPointerException.
     */
    public Integer otherAudienceCount;
}
