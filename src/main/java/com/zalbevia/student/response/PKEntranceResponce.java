/*
 * Carries a Season and a long onlineStudentCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Season;

public class PKEntranceResponce extends BaseResponse{
    public Season season;
    public long onlineStudentCount;
}
