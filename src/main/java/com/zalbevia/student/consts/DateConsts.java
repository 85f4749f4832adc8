/*
 * Defines year, month, day and hour limits, plus four integer type codes for hour, day, month and
 * year.
 */
package com.zalbevia.student.consts;

public class DateConsts {

    public static final int START_YEAR = 1800;
    public static final int END_YEAR = 2200;
    public static final int START_MONTH = 1;
    public static final int END_MONTH = 12;
    public static final int START_DAY = 1;
    public static final int START_HOUR = 0;
    public static final int END_HOUR = 23;

    /**
     * The type codes are the distinct values 1 to 4, so they can be compared or switched on
     * directly.
     */
    public static final int TYPE_HOUR = 1;
    public static final int TYPE_DAY = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_YEAR = 4;

}
