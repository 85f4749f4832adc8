/*
 * Day-level helpers shared by MonthDayView and MonthWeekView: one truncates a Calendar to midnight
 * in place, the other orders two Dates by calendar day in the default time zone.
 */
package com.zalbevia.teacher.view.time;

import java.util.Calendar;
import java.util.Date;

/**
 * Day-level date helpers of the calendar views.
 */
class CalendarUtil {

    /**
     * Changes the given Calendar in place; the views call it after moving to day 1, so the month
     * start sits at midnight.
     */
    static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Compares the calendar days of a and b (time of day ignored): negative, 0 or positive. */
    static int compareDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // The year is compared before the day of the year, so December 31 of one year sorts before
        // January 1 of the next.
        int year = Integer.compare(ca.get(Calendar.YEAR), cb.get(Calendar.YEAR));
        if (year != 0) {
            return year;
        }
        return Integer.compare(ca.get(Calendar.DAY_OF_YEAR), cb.get(Calendar.DAY_OF_YEAR));
    }
}
