/*
 * Shows a scrolling list of months, each row a bold month title above a MonthDayView, and collects
 * a start/end date selection from them. `scope` picks which months the adapter lists, and
 * `getItemCount` and `onBindViewHolder` turn a row position into a month offset from today. Every
 * row shares one selection listener. When a day is picked, the listener stores the range, rebinds
 * all rows so each MonthDayView shows the new range, and passes the non-null ends to the outer
 * `OnDateSelectListener`.
 */
package com.zalbevia.teacher.view.time;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarMonthDayViewLayout extends FrameLayout {

    private RecyclerView monthListRv;
    private MonthListAdapter monthListAdapter;
    /**
     * Passed to each MonthDayView when its row is bound. `setMode` does not refresh the adapter,
     * so rows already on screen keep the old mode until they are bound again.
     */
    private byte mode = 1;
    /**
     * Together with `endDate`, holds the selected range shared by all rows. Every bound
     * MonthDayView receives both dates, whichever month it shows.
     */
    private Date startDate;
    private Date endDate;
    private OnDateSelectListener onDateSelectListener;
    /**
     * Ids made at runtime with `generateViewId`. `onCreateViewHolder` gives them to the row's
     * children, and `MyViewHolder` finds the children by them.
     */
    private int itemTimeTextViewResId;
    private int itemMonthViewResId;
    /**
     * One instance is handed to every row, so a pick in any month reaches the same handler.
     */
    private MonthDayView.OnMonthDayDateSelectListener onMonthDayDateSelectListener;
    /**
     * Chooses the month window. With 2 the list runs from January 2016 up to the current month.
     * With 1 it runs from the current month forward. Any other value runs from January 2016 to
     * four years after the current year.
     */
    private byte scope = 2;

    public CalendarMonthDayViewLayout(Context context) {
        this(context, null);
    }

    public CalendarMonthDayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        monthListRv = new RecyclerView(getContext());
        addView(monthListRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        monthListRv.setLayoutManager(layoutManager);
        monthListRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        monthListAdapter = new MonthListAdapter();
        monthListRv.setAdapter(monthListAdapter);
        // The adapter must already be attached here, because `setScope` notifies it and scrolls
        // using its count. With the default scope 2 the list opens on its last row, the current
        // month.
        setScope(scope);
        itemTimeTextViewResId = generateViewId();
        itemMonthViewResId = generateViewId();
        onMonthDayDateSelectListener = new MonthDayView.OnMonthDayDateSelectListener() {
            @Override
            public void onSelectTime(Date startDate, Date endDate) {
                CalendarMonthDayViewLayout.this.startDate = startDate;
                CalendarMonthDayViewLayout.this.endDate = endDate;
                // Rebinds every row so highlights from the previous range are cleared and the new
                // range is drawn.
                monthListAdapter.notifyDataSetChanged();
                if (onDateSelectListener != null) {
                    // The list holds zero, one or two dates, in start-then-end order, with null
                    // ends left out.
                    ArrayList<Date> dates = new ArrayList<>();
                    if (startDate != null) {
                        dates.add(startDate);
                    }
                    if (endDate != null) {
                        dates.add(endDate);
                    }
                    onDateSelectListener.onDateSelect(dates);
                }
            }
        };
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * Set only by `setScope` when scope is 3. For any scope other than 1 or 2, `onBindViewHolder`
     * subtracts it from the position.
     */
    private int currentCalendarIndex;

    public void setScope(byte scope) {
        this.scope = scope;
        // `getItemCount` is computed from `scope` each time, so the adapter is notified before
        // scrolling so that the RecyclerView sees the new row count.
        monthListAdapter.notifyDataSetChanged();
        if (scope == 2) {
            monthListRv.scrollToPosition(monthListAdapter.getItemCount() - 1);
        } else if (scope == 3) {
            // index of the current month counted from January 2016
            Calendar calendar = Calendar.getInstance();
            int monthIndex = calendar.get(Calendar.MONTH);
            // In March 2018, MONTH is 2, so the index is 2 * 12 + 2 = 26: row 26 of the scope-3
            // list is the current month.
            currentCalendarIndex = (calendar.get(Calendar.YEAR) - 2016) * 12 + monthIndex + 1 - 1;
            monthListRv.scrollToPosition(currentCalendarIndex);
        }
    }

    /**
     * Holds the two row children, found by the runtime ids rather than by layout resources.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTimeTv;
        MonthDayView itemMonthView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTimeTv = itemView.findViewById(itemTimeTextViewResId);
            itemMonthView = itemView.findViewById(itemMonthViewResId);
        }
    }

    class MonthListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is built in code: a 1dp divider, a centred bold title with 15dp margins,
            // then the MonthDayView.
            LinearLayout itemRoot = new LinearLayout(getContext());
            itemRoot.setOrientation(LinearLayout.VERTICAL);
            itemRoot.setBackgroundColor(0xFFFFFFFF);
            View topLine = new View(getContext());
            topLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.te_gray_b));
            topLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(getContext(), 1)));
            itemRoot.addView(topLine);
            TextView timeTv = new TextView(getContext());
            timeTv.setTextColor(ContextCompat.getColor(getContext(), R.color.te_black_b));
            timeTv.setTextSize(14);
            timeTv.setTypeface(Typeface.DEFAULT_BOLD);
            timeTv.setGravity(Gravity.CENTER);
            timeTv.setId(itemTimeTextViewResId);
            LinearLayout.LayoutParams timeTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timeTvParams.topMargin = ViewUtils.dp2px(getContext(), 15);
            timeTvParams.bottomMargin = ViewUtils.dp2px(getContext(), 15);
            timeTv.setLayoutParams(timeTvParams);
            itemRoot.addView(timeTv);
            MonthDayView monthView = new MonthDayView(getContext());
            LinearLayout.LayoutParams monthViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            monthViewParams.bottomMargin = ViewUtils.dp2px(getContext(), 15);
            monthViewParams.leftMargin = ViewUtils.dp2px(getContext(), 20);
            monthViewParams.rightMargin = ViewUtils.dp2px(getContext(), 20);
            monthView.setLayoutParams(monthViewParams);
            monthView.setId(itemMonthViewResId);
            itemRoot.addView(monthView);
            return new MyViewHolder(itemRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Starts from the current date and time and shifts it by whole months. Calendar clamps
            // the day of the month, so on 31 March a shift of -1 month gives the last day of
            // February.
            Calendar calendar = Calendar.getInstance();
            if (scope == 2) {
                // The last row is the current month. With 27 rows in March 2018, row 0 is shifted
                // by 0 + 1 - 27 = -26 months, giving January 2016.
                calendar.add(Calendar.MONTH, position + 1 - getItemCount());
            } else if (scope == 1) {
                // Row 0 is the current month and each later row is one month further ahead.
                calendar.add(Calendar.MONTH, position);
            } else {
                // With `currentCalendarIndex` 26 in March 2018, row 0 is shifted by -26 months to
                // January 2016, and row 83 by +57 months to December 2022.
                calendar.add(Calendar.MONTH, position - currentCalendarIndex);
            }
            // The title is the shifted time formatted with a pattern taken from a string resource.
            holder.itemTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(calendar.getTimeInMillis(), Utils.getApp().getString(R.string.te_string_id1725)));
            // Selection, mode, scope and listener are all set again on every bind, because a
            // recycled holder may have shown another month with other settings.
            holder.itemMonthView.setCalendar(calendar);
            holder.itemMonthView.setSelectDate(startDate, endDate);
            holder.itemMonthView.setMode(mode);
            holder.itemMonthView.setScope(scope);
            holder.itemMonthView.setOnMonthDayDateSelectListener(onMonthDayDateSelectListener);
        }

        @Override
        public int getItemCount() {
            if (scope == 2) {
                // Months from January 2016 through the current month inclusive: in March 2018, 2 *
                // 12 + 2 + 1 = 27.
                Calendar calendar = Calendar.getInstance();
                int monthIndex = calendar.get(Calendar.MONTH);
                return (calendar.get(Calendar.YEAR) - 2016) * 12 + monthIndex + 1;
            } else if (scope == 1) {
                Calendar calendar = Calendar.getInstance();
                // From the current month to the end of its year, plus 48 more months: in March, 12
                // - 2 + 48 = 58 rows, ending in December four years ahead.
                int monthIndex = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                return 12 - monthIndex + 48;
            } else {
                Calendar calendar = Calendar.getInstance();
                // Whole years from 2016 to four years past the current one: in 2018, (2018 - 2016
                // + 5) * 12 = 84 rows.
                int monthIndex = calendar.get(Calendar.MONTH);
                return (calendar.get(Calendar.YEAR) - 2016 + 5) * 12;
            }
        }
    }
}
