/*
 * One day cell of a check-in calendar: its date and weekday, whether it was checked in, the credit
 * and a medal, tagged by a TYPE_* kind.
 */
package com.zalbevia.student.response.vo;

public class CheckinInfo {

    public static final byte TYPE_DAY = 0;
    public static final byte TYPE_WEEK = 1;
    public static final byte TYPE_EMPTY_DAY = 2;

    public String weekday;
    public byte type;//类型，0为日常，1为周日特殊
    public boolean isCheckin;
    public int year;
    public int month;
    public int day;
    public int credit;
    public byte dataType;
    public Medal medal;
}
