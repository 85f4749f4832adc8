/*
 * Single-method callback through which a date picker hands over its picked dates.
 */
package com.zalbevia.teacher.view.time;

import java.util.Date;
import java.util.List;

/**
 * Reports a date pick: one date, or the first and last date of a range, week or month.
 */
public interface OnDateSelectListener {
    void onDateSelect(List<Date> dates);
}
