/*
 * Holds fixed time spans as long counts of milliseconds or seconds, so durations can be written by
 * name instead of as raw products.
 */
package com.zalbevia.teacher.consts;

/**
 * A year is taken as a flat 365 days with no leap days, so YEAR_1 is 31,536,000,000 ms; the
 * all-int products such as DAY_1 (86,400,000) fit in int before widening.
 */
public class DateConsts {


    /**
     * 一秒钟表示的毫秒数
     */
    public static final long SECOND_1 = 1000;


    /**
     * 一分钟表示的毫秒数
     */
    public static final long MINUTE_1 = 60 * 1000;

    /**
     * 一分钟表示的秒数
     */
    public static final long MINUTE_1_SECOND = 60;

    /**
     * 一小时表示的毫秒数
     */
    public static final long HOUR_1 = 60 * 60 * 1000;

    /**
     * 一小时表示的秒数
     */
    public static final long HOUR_1_SECOND = 60 * 60;

    /**
     * 一天表示的毫秒数
     */
    public static final long DAY_1 = 24 * 60 * 60 * 1000;

    /**
     * 一天表示的秒数
     */
    public static final long DAY_1_SECOND = 24 * 60 * 60;

    /**
     * 一年表示的毫秒数
     */
    public static final long YEAR_1 = 365 * DAY_1;

    /**
     * 100年表示的毫秒数
     */
    public static final long YEAR_100 = 100 * YEAR_1;


    /**
     * 100年表示的秒数
     */

    public static final long YEAR_100_SECOND = 100 * 24 * HOUR_1_SECOND * 365;

}
