// Stand-in for TimePickerDialog (com.jzxiang.pickerview.data.Type): which wheels the dialog shows.
package com.jzxiang.pickerview.data;

/**
 * Only ALL exists here. The library's Type also has narrower choices, such as YEAR_MONTH_DAY and
 * HOURS_MINS.
 */
public enum Type {
    // year, month, day, hour, minute
    ALL
}
