/*
 * Response with a list of StatisticsClassStudentHw entries and a total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StatisticsClassStudentHw;

import java.util.List;

public class StatisticsClassStudentHwListResponse extends BaseResponse {
    /**
     * Boxed Long; unboxing a null value throws NullPointerException.
     */
    public Long totalCount;
    public List<StatisticsClassStudentHw> classStudentHwList;
}
