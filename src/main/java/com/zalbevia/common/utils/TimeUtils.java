/*
 * Formats player times for display, dropping fractions of a second.
 */
package com.zalbevia.common.utils;

import java.util.Locale;

/**
 * Time formatting of the players.
 */
public class TimeUtils {

    /**
     * A play position or length in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimeFormat(int millis) {
        // Negative input counts as 0. 3,725,400 ms gives 3725 s, shown as "1:02:05", and 65,999 ms
        // gives "01:05".
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
