/*
 * Shows a scrolling list of years from 2016 up to the current year, each row a bold title above a
 * YearMonthView, and turns a picked month into the range of its first and last day. All rows share
 * one selection listener. It stores the picked date and rebinds every row so each YearMonthView
 * can show it. It then reports the two bounding dates to the outer `OnDateSelectListener`. Row
 * positions map to year offsets from today, so the last row is the current year and the list opens
 * scrolled to it.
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

public class CalendarYearMonthViewLayout extends FrameLayout {

    private RecyclerView yearListRv;
    private MyYearListAdapter yearListAdapter;
    /**
     * The single picked date shared by all rows. Each bound YearMonthView receives it, whatever
     * year that row shows.
     */
    private Date selectDate;
    private OnDateSelectListener onDateSelectListener;
    /**
     * Ids made at runtime with `generateViewId`. `onCreateViewHolder` gives them to the row's
     * children, and `MyViewHolder` finds the children by them.
     */
    private int itemTimeTextViewResId;
    private int itemYearMonthViewResId;
    /**
     * One instance is given to every row, so a pick in any year reaches the same handler.
     */
    private YearMonthView.OnYearMonthDateSelectListener onYearMonthDateSelectListener;

    public CalendarYearMonthViewLayout(Context context) {
        this(context, null);
    }

    public CalendarYearMonthViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        yearListRv = new RecyclerView(getContext());
        addView(yearListRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        yearListRv.setLayoutManager(layoutManager);
        yearListRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        yearListAdapter = new MyYearListAdapter();
        yearListRv.setAdapter(yearListAdapter);
        // Opens the list on its last row, which `onBindViewHolder` maps to the current year.
        yearListRv.scrollToPosition(yearListAdapter.getItemCount() - 1);
        itemTimeTextViewResId = generateViewId();
        itemYearMonthViewResId = generateViewId();
        onYearMonthDateSelectListener = new YearMonthView.OnYearMonthDateSelectListener() {
            @Override
            public void onSelectTime(Date date) {
                selectDate = date;
                // Rebinds every row so the old highlight is cleared and the new month is drawn.
                yearListAdapter.notifyDataSetChanged();
                // Nothing is reported when the picked date is null, so a listener only ever
                // receives a two-element list.
                if (onDateSelectListener != null && selectDate != null) {
                    // report the first and last day of the selected month
                    ArrayList<Date> dates = new ArrayList<>();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectDate);
                    // The day is set to 1 before the maximum is read, so `getActualMaximum` uses
                    // the picked month. A date in February 2020 yields 1 February and 29 February.
                    // Both keep the time of day of the picked date.
                    calendar.set(Calendar.DATE, 1);
                    Date date1 = calendar.getTime();
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                    Date date2 = calendar.getTime();
                    dates.add(date1);
                    dates.add(date2);
                    onDateSelectListener.onDateSelect(dates);
                }
            }
        };
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * Holds the title and month grid of one row, found by the runtime ids.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTimeTv;
        YearMonthView itemYearMonthView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTimeTv = itemView.findViewById(itemTimeTextViewResId);
            itemYearMonthView = itemView.findViewById(itemYearMonthViewResId);
        }
    }

    class MyYearListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is built in code: a 1dp divider, a centred bold title with 15dp margins,
            // then the YearMonthView with 20dp side margins.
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
            YearMonthView yearMonthView = new YearMonthView(getContext());
            LinearLayout.LayoutParams monthViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            monthViewParams.bottomMargin = ViewUtils.dp2px(getContext(), 5);
            monthViewParams.leftMargin = ViewUtils.dp2px(getContext(), 20);
            monthViewParams.rightMargin = ViewUtils.dp2px(getContext(), 20);
            yearMonthView.setLayoutParams(monthViewParams);
            yearMonthView.setId(itemYearMonthViewResId);
            itemRoot.addView(yearMonthView);
            return new MyViewHolder(itemRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Starts from the current date and time and shifts it by whole years. A 29 February
            // start is clamped to 28 February in a non-leap year.
            Calendar calendar = Calendar.getInstance();
            // In 2018 there are 3 rows: row 0 is shifted by 0 + 1 - 3 = -2 years to 2016, and row
            // 2 is the current year.
            calendar.add(Calendar.YEAR, position + 1 - getItemCount());
            // The title is formatted with a different string-resource pattern from the month
            // layouts.
            holder.itemTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(calendar.getTimeInMillis(), Utils.getApp().getString(R.string.te_string_id1727)));
            // The selected date and the listener are set again on every bind, because holders are
            // recycled between years.
            holder.itemYearMonthView.setCalendar(calendar);
            holder.itemYearMonthView.setSelectDate(selectDate);
            holder.itemYearMonthView.setOnYearMonthDateSelectListener(onYearMonthDateSelectListener);
        }

        @Override
        public int getItemCount() {
            Calendar calendar = Calendar.getInstance();
            // Years from 2016 through the current year inclusive: in 2018, 2018 - 2016 + 1 = 3.
            return (calendar.get(Calendar.YEAR) - 2016) * 1 + 1;
        }
    }
}
