/*
 * Draws one row per week of the month in monthCalendar, which setCalendar sets to day 1 at
 * midnight. Each row starts at the Sunday returned by weekStart, and onDraw walks that Calendar
 * forward seven days, so days of the neighbouring months appear in the edge rows. A tap uses only
 * its y position to choose a row. selectDate is shared by onDraw and onTap and can also be set
 * through setSelectDate.
 */
package com.zalbevia.teacher.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The weeks (Sunday to Saturday) of one month, one row each; days of the neighbouring months
 * fill the first and last row in grey. A tap on a row picks that week and reports its Sunday; a
 * tap on the picked week clears the pick (reported as null). Weeks that start after today can't
 * be picked.
 */
public class MonthWeekView extends View {

    public interface OnMonthWeekDateSelectListener {
        void onSelectTime(Date date);
    }

    private static final int COLUMNS = 7;

    private Calendar monthCalendar;
    private Date selectDate;
    private OnMonthWeekDateSelectListener onMonthWeekDateSelectListener;

    private final float rowHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rowRect = new RectF();
    private final GestureDetector gestureDetector;

    public MonthWeekView(Context context) {
        this(context, null);
    }

    public MonthWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 44 * density;
        textPaint.setTextSize(15 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setColor(ContextCompat.getColor(context, R.color.te_blue_t));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getY());
                return true;
            }
        });
    }

    public void setCalendar(Calendar calendar) {
        monthCalendar = (Calendar) calendar.clone();
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        CalendarUtil.clearTime(monthCalendar);
        requestLayout();
        invalidate();
    }

    public void setSelectDate(Date selectDate) {
        this.selectDate = selectDate;
        invalidate();
    }

    public void setOnMonthWeekDateSelectListener(OnMonthWeekDateSelectListener listener) {
        this.onMonthWeekDateSelectListener = listener;
    }

    private int rowCount() {
        if (monthCalendar == null) {
            return 0;
        }
        // Same ceiling-division row count as in MonthDayView: leading empty cells plus days in the
        // month, rounded up to whole weeks.
        int offset = monthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (offset + days + COLUMNS - 1) / COLUMNS;
    }

    /** The Sunday that starts row. */
    private Calendar weekStart(int row) {
        Calendar c = (Calendar) monthCalendar.clone();
        // Example: a month starting on a Tuesday gives an offset of 2, so row 0 starts two days
        // before day 1, on a Sunday of the previous month, and row 1 starts on day 6.
        c.add(Calendar.DATE, -(monthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + row * COLUMNS);
        return c;
    }

    private boolean isSelected(Calendar start) {
        // Only a selectDate that falls on the row's Sunday matches; a date in the middle of a week
        // highlights no row.
        return selectDate != null && CalendarUtil.compareDay(start.getTime(), selectDate) == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (int) (rowCount() * rowHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (monthCalendar == null) {
            return;
        }
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        int month = monthCalendar.get(Calendar.MONTH);
        Date today = new Date();
        for (int row = 0; row < rowCount(); row++) {
            Calendar day = weekStart(row);
            boolean selected = isSelected(day);
            // A week is enabled when its Sunday is today or earlier, so the current week can still
            // be picked.
            boolean enabled = CalendarUtil.compareDay(day.getTime(), today) <= 0;
            float top = getPaddingTop() + row * rowHeight;
            if (selected) {
                // The highlight is a pill with a corner radius of 40% of the row height, inset 4
                // px at the top and bottom of the row.
                float r = rowHeight * 0.4f;
                rowRect.set(getPaddingLeft(), top + 4, getWidth() - getPaddingRight(), top + rowHeight - 4);
                canvas.drawRoundRect(rowRect, r, r, selectPaint);
            }
            for (int column = 0; column < COLUMNS; column++) {
                float cx = getPaddingLeft() + (column + 0.5f) * cellWidth;
                float cy = top + rowHeight / 2f;
                if (selected) {
                    textPaint.setColor(0xFFFFFFFF);
                } else if (!enabled || day.get(Calendar.MONTH) != month) {
                    textPaint.setColor(0xFFCCCCCC);
                } else {
                    textPaint.setColor(0xFF333333);
                }
                float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, baseline, textPaint);
                // The Calendar is advanced in place across the row; weekStart returns a fresh
                // clone for each row, so rows don't build on one another.
                day.add(Calendar.DATE, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float y) {
        if (monthCalendar == null) {
            return;
        }
        // Only y is used, so a tap anywhere across a row picks that week.
        int row = (int) ((y - getPaddingTop()) / rowHeight);
        if (row < 0 || row >= rowCount()) {
            return;
        }
        Calendar start = weekStart(row);
        if (CalendarUtil.compareDay(start.getTime(), new Date()) > 0) {
            return;
        }
        // A tap on the already picked week clears the pick, so the listener then receives null.
        selectDate = isSelected(start) ? null : start.getTime();
        invalidate();
        if (onMonthWeekDateSelectListener != null) {
            onMonthWeekDateSelectListener.onSelectTime(selectDate);
        }
    }
}
