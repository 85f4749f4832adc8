/*
 * Shows a scrolling list of months from January 2016 up to the current month, each row a bold
 * title above a MonthWeekView, and turns a picked start date into a week-long range. All rows
 * share one selection listener. It stores the picked date and rebinds every row so each
 * MonthWeekView can show it. It then reports the date and the date six days later to the outer
 * `OnDateSelectListener`. Row positions map to month offsets from today, so the last row is the
 * current month and the list opens scrolled to it.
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

public class CalendarMonthWeekViewLayout extends FrameLayout {

    private RecyclerView monthListRv;
    private MonthListAdapter monthListAdapter;
    /**
     * The single picked date shared by all rows. Each bound MonthWeekView receives it, whatever
     * month that row shows.
     */
    private Date selectDate;
    private OnDateSelectListener onDateSelectListener;
    /**
     * Ids made at runtime with `generateViewId`. `onCreateViewHolder` gives them to the row's
     * children, and `MyViewHolder` finds the children by them.
     */
    private int itemTimeTextViewResId;
    private int itemMonthWeekViewResId;
    /**
     * One instance is given to every row, so a pick in any month reaches the same handler.
     */
    private MonthWeekView.OnMonthWeekDateSelectListener onMonthWeekDateSelectListener;

    public CalendarMonthWeekViewLayout(Context context) {
        this(context, null);
    }

    public CalendarMonthWeekViewLayout(Context context, AttributeSet attrs) {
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
        // Opens the list on its last row, which `onBindViewHolder` maps to the current month.
        monthListRv.scrollToPosition(monthListAdapter.getItemCount() - 1);
        itemTimeTextViewResId = generateViewId();
        itemMonthWeekViewResId = generateViewId();
        onMonthWeekDateSelectListener = new MonthWeekView.OnMonthWeekDateSelectListener() {
            @Override
            public void onSelectTime(Date date) {
                selectDate = date;
                // Rebinds every row so the old highlight is cleared and the new date is drawn.
                monthListAdapter.notifyDataSetChanged();
                // Nothing is reported when the picked date is null, so a listener only ever
                // receives a two-element list.
                if (onDateSelectListener != null && selectDate != null) {
                    // the selected week spans the start date plus six days
                    ArrayList<Date> dates = new ArrayList<>();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectDate);
                    // `Calendar` rolls over month and year ends: a pick on 28 December 2020 gives
                    // 3 January 2021 as the end date.
                    calendar.add(Calendar.DATE, 6);
                    Date date1 = calendar.getTime();
                    dates.add(selectDate);
                    dates.add(date1);
                    onDateSelectListener.onDateSelect(dates);
                }
            }
        };
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * Holds the title and week view of one row, found by the runtime ids.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTimeTv;
        MonthWeekView itemMonthWeekView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTimeTv = itemView.findViewById(itemTimeTextViewResId);
            itemMonthWeekView = itemView.findViewById(itemMonthWeekViewResId);
        }
    }

    class MonthListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is built in code: a 1dp divider, a centred bold title with 15dp margins,
            // then the MonthWeekView with 11dp side margins.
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
            MonthWeekView monthView = new MonthWeekView(getContext());
            LinearLayout.LayoutParams monthViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            monthViewParams.bottomMargin = ViewUtils.dp2px(getContext(), 5);
            monthViewParams.leftMargin = ViewUtils.dp2px(getContext(), 11);
            monthViewParams.rightMargin = ViewUtils.dp2px(getContext(), 11);
            monthView.setLayoutParams(monthViewParams);
            monthView.setId(itemMonthWeekViewResId);
            itemRoot.addView(monthView);
            return new MyViewHolder(itemRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Starts from the current date and time and shifts it by whole months, with the day of
            // the month clamped to the target month's length.
            Calendar calendar = Calendar.getInstance();
            // In March 2018 there are 27 rows. Row 26 is shifted by 0 months (the current month)
            // and row 0 by -26 months (January 2016).
            calendar.add(Calendar.MONTH, position + 1 - getItemCount());
            // The title is the shifted time formatted with a pattern taken from a string resource.
            holder.itemTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(calendar.getTimeInMillis(), Utils.getApp().getString(R.string.te_string_id1725)));
            // The selected date and the listener are set again on every bind, because holders are
            // recycled between months.
            holder.itemMonthWeekView.setCalendar(calendar);
            holder.itemMonthWeekView.setSelectDate(selectDate);
            holder.itemMonthWeekView.setOnMonthWeekDateSelectListener(onMonthWeekDateSelectListener);
        }

        @Override
        public int getItemCount() {
            // Months from January 2016 through the current month inclusive: in March 2018, 2 * 12
            // + 2 + 1 = 27.
            Calendar calendar = Calendar.getInstance();
            int monthIndex = calendar.get(Calendar.MONTH);
            return (calendar.get(Calendar.YEAR) - 2016) * 12 + monthIndex + 1;
        }
    }
}
