/*
 * Draws the twelve months of the year held in yearCalendar as a grid and turns a tap into a month
 * pick. setCalendar must run first: until then yearCalendar is null, and both drawing and taps do
 * nothing. The picked month lives in selectDate, which is shared by three things: setSelectDate
 * sets it from outside, onTap sets it from a touch, and onDraw reads it. Each time a month is
 * drawn or tapped, isEnabled compares it against the current clock, so the greyed months move on
 * as time passes without any reset.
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

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The twelve months of one year in a 4 x 3 grid. A tap picks a month and reports its first day; a
 * tap on the picked month clears the pick (reported as null). Months after the current one can't
 * be picked.
 */
public class YearMonthView extends View {

    /**
     * Receives the picked month's first day, taken from the normalised yearCalendar, or null when
     * a tap on the picked month clears the pick.
     */
    public interface OnYearMonthDateSelectListener {
        void onSelectTime(Date date);
    }

    private static final int COLUMNS = 4;
    private static final int ROWS = 3;

    /**
     * Copy of the caller's calendar with month and day moved to the first of January. Because the
     * day is 1, monthAt can set any month without rolling into the next one.
     */
    private Calendar yearCalendar;
    /**
     * Any instant in a month marks that whole month, because isSelected compares only year and
     * month. A month that isEnabled rejects may still be set here through setSelectDate.
     */
    private Date selectDate;
    private OnYearMonthDateSelectListener onYearMonthDateSelectListener;

    /**
     * Fixed at construction as 50 dp in pixels. At density 3 that is 150 px, so the grid is 450 px
     * tall plus padding.
     */
    private final float rowHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cellRect = new RectF();
    private final GestureDetector gestureDetector;

    public YearMonthView(Context context) {
        this(context, null);
    }

    public YearMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 50 * density;
        textPaint.setTextSize(15 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setColor(ContextCompat.getColor(context, R.color.te_blue_t));
        // onDown returns true so that onTouchEvent claims the ACTION_DOWN and the view keeps
        // getting the rest of the gesture. Without it, onSingleTapUp would never fire.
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
        // The clone keeps the caller's calendar unchanged by the month and day resets below.
        yearCalendar = (Calendar) calendar.clone();
        yearCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        yearCalendar.set(Calendar.DAY_OF_MONTH, 1);
        CalendarUtil.clearTime(yearCalendar);
        invalidate();
    }

    public void setSelectDate(Date selectDate) {
        this.selectDate = selectDate;
        invalidate();
    }

    public void setOnYearMonthDateSelectListener(OnYearMonthDateSelectListener listener) {
        this.onYearMonthDateSelectListener = listener;
    }

    /**
     * Index 0 to 11 is the month, counted from January. Each call returns a new Calendar, so
     * callers may change it freely.
     */
    private Calendar monthAt(int index) {
        Calendar c = (Calendar) yearCalendar.clone();
        c.set(Calendar.MONTH, index);
        return c;
    }

    private boolean isSelected(Calendar month) {
        if (selectDate == null) {
            return false;
        }
        // Builds the pick in the default time zone and compares it field by field with the cell's
        // month.
        Calendar s = Calendar.getInstance();
        s.setTime(selectDate);
        return s.get(Calendar.YEAR) == month.get(Calendar.YEAR) && s.get(Calendar.MONTH) == month.get(Calendar.MONTH);
    }

    /**
     * A month is enabled when it falls in an earlier year, or in the current year at or before the
     * current month. For example, if now is month index 2, months 0 to 2 of this year are enabled
     * and 3 to 11 are greyed. Every month of a later year is disabled.
     */
    private boolean isEnabled(Calendar month) {
        Calendar now = Calendar.getInstance();
        int year = month.get(Calendar.YEAR);
        return year < now.get(Calendar.YEAR)
                || (year == now.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= now.get(Calendar.MONTH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height is always three rows plus vertical padding, resolved against the parent's
        // spec. The width is whatever the parent allows.
        int height = (int) (ROWS * rowHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (yearCalendar == null) {
            return;
        }
        // For example, a 400 px width with no padding gives 100 px per column.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            Calendar month = monthAt(i);
            // The cell index runs row by row. For example, i = 5 is column 1, row 1.
            float left = getPaddingLeft() + (i % COLUMNS) * cellWidth;
            float top = getPaddingTop() + (i / COLUMNS) * rowHeight;
            boolean selected = isSelected(month);
            if (selected) {
                // The corner radius is 30% of the row height. The 6 px inset is in raw pixels, not
                // dp.
                float r = rowHeight * 0.3f;
                cellRect.set(left + 6, top + 6, left + cellWidth - 6, top + rowHeight - 6);
                canvas.drawRoundRect(cellRect, r, r, selectPaint);
                // The selected check runs first, so a picked month is drawn highlighted even when
                // it would otherwise be greyed.
                textPaint.setColor(0xFFFFFFFF);
            } else if (!isEnabled(month)) {
                textPaint.setColor(0xFFCCCCCC);
            } else {
                textPaint.setColor(0xFF333333);
            }
            float cy = top + rowHeight / 2f;
            // Centres the text vertically around cy. For example, with ascent -14 and descent 4,
            // the baseline is cy + 5.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            // The format string receives the month number counted from 1, so index 0 passes 1.
            String text = Utils.getApp().getString(R.string.te_month_format, i + 1);
            canvas.drawText(text, left + cellWidth / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the View's own handling only when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (yearCalendar == null) {
            return;
        }
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        // For example, with 100 px cells and 100 px rows, a tap at (250, 120) gives column 2, row
        // 1, index 6, the seventh month.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / rowHeight);
        if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
            return;
        }
        Calendar month = monthAt(row * COLUMNS + column);
        // Taps on greyed months are ignored without calling the listener.
        if (!isEnabled(month)) {
            return;
        }
        // Tapping the picked month again clears it to null. Any other enabled month replaces the
        // pick with that month's first day.
        selectDate = isSelected(month) ? null : month.getTime();
        invalidate();
        // The listener fires after the redraw is requested, and is called even when the new value
        // is null.
        if (onYearMonthDateSelectListener != null) {
            onYearMonthDateSelectListener.onSelectTime(selectDate);
        }
    }
}
