/*
 * Describes a badge shown at a position in the app, drawn either as a red dot or as a number. It
 * also holds a count and flags for related and consumed state. The position codes are bytes, so
 * every value must stay within -128..127; the codes above 100 form a separate 101–103 block.
 */
package com.zalbevia.student.response.vo;

public class Badge {
    public static final byte POSITION_NONE = -1;
    public static final byte POSITION_CLASS_TAB = 1;
    public static final byte POSITION_EXERCISE_TAB = 2;
    public static final byte POSITION_DISCOVER_TAB = 3;
    public static final byte POSITION_ME_TAB = 4;
    public static final byte POSITION_CLASS_TAB_SPOKEN = 5;
    public static final byte POSITION_CLASS_TAB_NOTICE = 6;
    public static final byte POSITION_CLASS_TAB_EVENT = 7;
    public static final byte POSITION_CLASS_TAB_LIVE = 8;
    public static final byte POSITION_CLASS_TAB_RANK = 9;
    /**
     * Position codes are not declared in numeric order: 23 and 24 appear among lower codes, and no
     * constant uses 10 or 21.
     */
    public static final byte POSITION_CLASS_TAB_COURSEPLAN = 24;
    public static final byte POSITION_DISCOVER_TAB_ARENA = 11;
    public static final byte POSITION_DISCOVER_TAB_NELTS = 12;
    public static final byte POSITION_DISCOVER_TAB_YEAR_REPORT = 13;
    public static final byte POSITION_DISCOVER_TAB_YEAR_REPORT_2019 = 23;
    public static final byte POSITION_ME_TAB_VIP = 14;
    public static final byte POSITION_ME_TAB_EVENT = 15;
    public static final byte POSITION_ME_TAB_EXERCISE = 16;
    public static final byte POSITION_ME_TAB_PERSONAL_DATA = 17;
    public static final byte POSITION_ME_TAB_ABOUT = 18;
    public static final byte POSITION_MESSAGE = 19;
    public static final byte POSITION_ME_TAB_REPORT = 20;
    public static final byte POSITION_WEEKLY_REPORT = 22;

    public static final byte POSITION_ME_TAB_APP_UPDATE = 101;
    public static final byte POSITION_ME_TAB_NEW_UPDATE_LOG = 102;
    public static final byte POSITION_ME_TAB_CREDIT = 103;


    public static final byte TYPE_RED_DOT = 1;
    public static final byte TYPE_NUM = 2;


    public int id;
    public byte position;
    public int count;
    // 1:红点显示; 2:数字显示 (角标类型，红点或数字)
    public byte type;
    public boolean isRelated;
    public boolean isConsume;
}
