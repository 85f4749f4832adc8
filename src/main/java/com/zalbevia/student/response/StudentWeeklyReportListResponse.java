/*
 * Wraps a list of WeeklyReportTime entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.WeeklyReportTime;

import java.util.List;

public class StudentWeeklyReportListResponse extends BaseResponse {
    public List<WeeklyReportTime> reportList;
}
