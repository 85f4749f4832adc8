/*
 * Reports the credit a check-in earned, any full-attendance bonus credit, and whether that bonus
 * applied.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class CheckinResponse extends BaseResponse {

    public int credit; //简单打卡获得学分
    public int fullAttendanceCredit; //满勤奖励学分
    public boolean isFullAttendance; // 是否满勤奖励
}
