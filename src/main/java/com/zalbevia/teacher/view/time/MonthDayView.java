/*
 * Draws and picks days of the month held in monthCalendar, which setCalendar sets to day 1 at
 * midnight. Until setCalendar is called, nothing is measured or drawn and taps are ignored.
 * Touches go through a GestureDetector to onTap, which maps x and y to a day, checks the scope and
 * updates startDate and endDate. It then redraws and notifies the listener. onDraw marks the start
 * and end days with circles and the days strictly between them with a translucent band.
 * setSelectDate can push a selection in from outside.
 */
package com.zalbevia.teacher.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Day grid of one month, weeks starting on Sunday. In single mode a tap picks that day; in range
 * mode the first tap starts a range, the second tap ends it (the earlier day always becomes the
 * start) and a third tap starts a new one. The scope limits which days can be picked: only today
 * and later (future), only today and earlier (past), or any day.
 */
public class MonthDayView extends View {

    public interface OnMonthDayDateSelectListener {
        void onSelectTime(Date startDate, Date endDate);
    }

    private static final int COLUMNS = 7;

    private Calendar monthCalendar;
    private Date startDate;
    private Date endDate;
    /**
     * By default the view is in single mode with the past scope.
     */
    private byte mode = DateChooseConst.MODE_CALENDAR_SINGLE;
    private byte scope = DateChooseConst.SCOPE_PAST;
    private OnMonthDayDateSelectListener onMonthDayDateSelectListener;

    private final float rowHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int disableColor;
    private final int selectTextColor;
    private final int todayColor;
    private final GestureDetector gestureDetector;

    public MonthDayView(Context context) {
        this(context, null);
    }

    public MonthDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 44 * density;
        textPaint.setTextSize(15 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int selectColor = ContextCompat.getColor(context, R.color.te_blue_t);
        selectPaint.setColor(selectColor);
        // Keeps the RGB of the select colour and replaces its alpha with 0x33, so the range band
        // is a faint tint of the same colour.
        rangePaint.setColor((selectColor & 0x00FFFFFF) | 0x33000000);
        normalColor = 0xFF333333;
        disableColor = 0xFFCCCCCC;
        selectTextColor = 0xFFFFFFFF;
        todayColor = selectColor;
        // onDown must return true, or the view receives no further events of the gesture and
        // onSingleTapUp never fires.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setCalendar(Calendar calendar) {
        // The calendar is cloned so the caller's object is not moved to day 1. After that,
        // DAY_OF_WEEK gives the weekday on which the month starts.
        monthCalendar = (Calendar) calendar.clone();
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        CalendarUtil.clearTime(monthCalendar);
        // A layout is requested because a month can need 4 to 6 rows, which changes the measured
        // height.
        requestLayout();
        invalidate();
    }

    public void setSelectDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        invalidate();
    }

    public void setMode(byte mode) {
        // No invalidate is needed here, because mode only changes how taps are handled, not how
        // the grid is drawn.
        this.mode = mode;
    }

    public void setScope(byte scope) {
        this.scope = scope;
        invalidate();
    }

    public void setOnMonthDayDateSelectListener(OnMonthDayDateSelectListener listener) {
        this.onMonthDayDateSelectListener = listener;
    }

    /** Empty cells before day 1 (Sunday gives 0). */
    private int firstOffset() {
        // Example: a month starting on a Wednesday gives 4 - 1 = 3 empty cells.
        return monthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayCount() {
        return monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int rowCount() {
        if (monthCalendar == null) {
            return 0;
        }
        // Ceiling division. Example: offset 5 with 31 days gives (5+31+6)/7 = 6 rows, and a 28-day
        // month starting on a Sunday gives 34/7 = 4 rows.
        return (firstOffset() + dayCount() + COLUMNS - 1) / COLUMNS;
    }

    private Calendar dayAt(int day) {
        Calendar c = (Calendar) monthCalendar.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    private boolean isEnabled(Calendar day) {
        // Days are compared with the current moment by day only, so today is enabled in both
        // scopes, and any scope value other than future or past enables every day.
        int cmp = CalendarUtil.compareDay(day.getTime(), new Date());
        if (scope == DateChooseConst.SCOPE_FUTURE) {
            return cmp >= 0;
        } else if (scope == DateChooseConst.SCOPE_PAST) {
            return cmp <= 0;
        }
        return true;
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
        // The radius is half the smaller of cell width and row height, less 2 px, so circles in
        // neighbouring cells don't touch.
        float radius = Math.min(cellWidth, rowHeight) / 2f - 2;
        int offset = firstOffset();
        Date today = new Date();
        for (int day = 1; day <= dayCount(); day++) {
            // Example: with offset 3, day 1 has index 3 (row 0, column 3) and day 5 has index 7
            // (row 1, column 0).
            int index = offset + day - 1;
            float cx = getPaddingLeft() + (index % COLUMNS + 0.5f) * cellWidth;
            float cy = getPaddingTop() + (index / COLUMNS + 0.5f) * rowHeight;
            Calendar c = dayAt(day);
            Date date = c.getTime();
            boolean isStart = startDate != null && CalendarUtil.compareDay(date, startDate) == 0;
            boolean isEnd = endDate != null && CalendarUtil.compareDay(date, endDate) == 0;
            // Only days strictly between start and end get the band; the band spans the full cell
            // width, so adjacent days form one strip.
            boolean inRange = startDate != null && endDate != null
                    && CalendarUtil.compareDay(date, startDate) > 0 && CalendarUtil.compareDay(date, endDate) < 0;
            if (inRange) {
                canvas.drawRect(cx - cellWidth / 2f, cy - radius, cx + cellWidth / 2f, cy + radius, rangePaint);
            }
            // Colour priority is start or end, then disabled, then today, then normal, so a
            // selected day outside the scope still shows as selected.
            if (isStart || isEnd) {
                canvas.drawCircle(cx, cy, radius, selectPaint);
                textPaint.setColor(selectTextColor);
            } else if (!isEnabled(c)) {
                textPaint.setColor(disableColor);
            } else if (CalendarUtil.compareDay(date, today) == 0) {
                textPaint.setColor(todayColor);
            } else {
                textPaint.setColor(normalColor);
            }
            // Ascent is negative and descent positive, so this shifts the baseline to centre the
            // glyphs vertically on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(day), cx, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (monthCalendar == null) {
            return;
        }
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        // The int cast truncates toward zero, so a tap less than one cell into the left or top
        // padding still maps to column or row 0.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / rowHeight);
        if (column < 0 || column >= COLUMNS || row < 0 || row >= rowCount()) {
            return;
        }
        // This is the inverse of the index in onDraw. Example: with offset 3, row 0 column 2 gives
        // day 0, which is rejected as an empty leading cell.
        int day = row * COLUMNS + column - firstOffset() + 1;
        if (day < 1 || day > dayCount()) {
            return;
        }
        Calendar c = dayAt(day);
        if (!isEnabled(c)) {
            return;
        }
        Date date = c.getTime();
        Date newStart;
        Date newEnd;
        // A range is continued only in range mode with a start and no end. Example: with start on
        // the 10th, a tap on the 4th gives start 4 and end 10. A tap on the start day itself gives
        // start and end on the same day.
        if (mode == DateChooseConst.MODE_CALENDAR_RANGE && startDate != null && endDate == null) {
            if (CalendarUtil.compareDay(date, startDate) < 0) {
                newStart = date;
                newEnd = startDate;
            } else {
                newStart = startDate;
                newEnd = date;
            }
        } else {
            // In single mode, or when a range is already complete, the tapped day starts a fresh
            // selection with no end.
            newStart = date;
            newEnd = null;
        }
        startDate = newStart;
        endDate = newEnd;
        invalidate();
        // The listener gets a null end after the first tap in range mode and after every tap in
        // single mode.
        if (onMonthDayDateSelectListener != null) {
            onMonthDayDateSelectListener.onSelectTime(newStart, newEnd);
        }
    }
}
