/*
 * Wraps one YearReport in a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.YearReport;

public class StudentYearReportResponse extends BaseResponse{
    public YearReport yearReport;
}
