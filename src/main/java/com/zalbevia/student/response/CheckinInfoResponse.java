/*
 * Describes a month of check-ins: the current year, month and day, the monthly count, today's
 * status, the credit amounts for today, tomorrow and full attendance, the per-day CheckinInfo
 * list, and the credit's display name.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.CheckinInfo;

import java.util.List;

public class CheckinInfoResponse extends BaseResponse {

    public int month;
    public int year;
    public int day;
    public int monthlyCheckinDays; //本月累计打卡天数
    public boolean todayIsCheckin; //今天是否打卡
    public int todayCheckinCredit; //今日打卡成功可获得的学分
    public int tomorrowCheckinCredit; //明日打卡成功可获得的学分
    public int monthlyFullAttendanceCredit;   //本月满勤奖励学分
    public List<CheckinInfo> checkinInfoList;

    public String creditName;
}
