/*
 * Byte codes for the calendar views: scope values, where SCOPE_PAST_FUTURE equals SCOPE_FUTURE |
 * SCOPE_PAST, and mode values for picking one date or a range.
 */
package com.zalbevia.teacher.view.time;

public class DateChooseConst {
    /**
     * 可选查看 未来某日
     */
    public static final byte SCOPE_FUTURE = 0b01;
    /**
     * 可选查看 某日之前
     */
    public static final byte SCOPE_PAST = 0b10;
    /**
     * 可选查看 某日之前和未来
     */
    public static final byte SCOPE_PAST_FUTURE = 0b11;

    /**
     * 选择单个日期
     */
    public static final byte MODE_CALENDAR_SINGLE = 0b01;
    /**
     * 选择日期范围（只记录 前一个和后一个）
     */
    public static final byte MODE_CALENDAR_RANGE = 0b10;
}
