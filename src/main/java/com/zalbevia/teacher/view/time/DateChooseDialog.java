/*
 * Shows a bottom-anchored, full-window dialog with four tabs (day, week, month, custom range),
 * each switching to its own calendar view, and passes the chosen dates on to the caller's
 * listener. start stores the listener and shows the dialog. onAttach keeps the host activity,
 * which onCreateDialog uses to look up the views, wire the tab clicks and attach one shared inner
 * listener to all four calendars. The tab handlers set viewMode, which the inner listener reads to
 * reject an unfinished custom range. Accepted lists are passed on after 500 ms, then the dialog
 * closes.
 */
package com.zalbevia.teacher.view.time;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.Date;
import java.util.List;

public class DateChooseDialog extends DialogFragment {
    private BaseActivity activity;
    private Dialog dialog;

    private TextView cancelTv;

    private TERoundTextView chooseDayTv;
    private TERoundTextView chooseWeekTv;
    private TERoundTextView chooseMonthTv;
    private TERoundTextView chooseCustomTv;

    private CalendarMonthDayViewLayout dayCmdvl;
    private CalendarMonthDayViewLayout rangeCmdvl;
    private CalendarYearMonthViewLayout monthCymvl;
    private CalendarMonthWeekViewLayout weekCmwvl;
    private LinearLayout weekContainerLl;

    /**
     * Starts in day mode; only the tab click handlers change it, and only
     * onCalendarDateSelectListener reads it.
     */
    private byte viewMode = VIEW_MODE_DAY;
    /**
     * 查看模式
     */
    public static final byte VIEW_MODE_DAY = 0b01;
    /**
     * These are distinct plain codes, not bit flags (VIEW_MODE_MONTH 0b11 equals DAY | WEEK), so
     * they must be compared with == as the listener does.
     */
    public static final byte VIEW_MODE_WEEK = 0b10;
    public static final byte VIEW_MODE_MONTH = 0b11;
    public static final byte VIEW_MODE_CUSTOM = 0b100;

    private View forbidClickView;

    private OnDateSelectListener onDateSelectListener;



    /**
     * Unlike CommonDateChooseDialog.start, this takes no mode or scope: the day and range
     * calendars get fixed modes in onCreateDialog, and no scope is set.
     */
    public static DateChooseDialog start(BaseActivity activity, OnDateSelectListener onCalendarDateSelectListener) {
        DateChooseDialog dialog = new DateChooseDialog();
        dialog.setOnDateSelectListener(onCalendarDateSelectListener);
        dialog.show(activity.getSupportFragmentManager(), "");

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity; onCreateDialog needs this
        // field.
        this.activity = (BaseActivity)context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the activity from onAttach, which the fragment lifecycle runs before
        // onCreateDialog; the window is pinned to the bottom and stretched to full width and
        // height.
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_date_choose);
        dialog.getWindow().setWindowAnimations(R.style.dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // findViewById works only after setContentView above; an id missing from the layout yields
        // null, and the listener setup below would then throw.
        chooseDayTv = dialog.findViewById(R.id.choose_day_rtv);
        chooseWeekTv = dialog.findViewById(R.id.choose_week_rtv);
        chooseMonthTv = dialog.findViewById(R.id.choose_month_rtv);
        chooseCustomTv = dialog.findViewById(R.id.choose_custom_rtv);
        weekContainerLl = dialog.findViewById(R.id.week_container_ll);
        dayCmdvl = dialog.findViewById(R.id.day_cmdvl);
        rangeCmdvl = dialog.findViewById(R.id.range_cmdvl);
        monthCymvl = dialog.findViewById(R.id.month_cymvl);
        weekCmwvl = dialog.findViewById(R.id.week_cmwvl);
        cancelTv = dialog.findViewById(R.id.cancel_tv);
        forbidClickView = dialog.findViewById(R.id.forbid_click_view);

        // Each tab handler repaints all four tabs (selected white on blue, others blue on white)
        // and shows exactly one calendar, so adding a tab means updating every handler.
        chooseDayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMode = VIEW_MODE_DAY;
                chooseDayTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseDayTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseMonthTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseMonthTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseCustomTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseCustomTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                dayCmdvl.setVisibility(View.VISIBLE);
                weekCmwvl.setVisibility(View.GONE);
                rangeCmdvl.setVisibility(View.GONE);
                monthCymvl.setVisibility(View.GONE);
                // weekContainerLl stays visible only for day and custom, the two views backed by
                // CalendarMonthDayViewLayout; week and month hide it.
                weekContainerLl.setVisibility(View.VISIBLE);
            }
        });

        chooseWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMode = VIEW_MODE_WEEK;
                chooseWeekTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseWeekTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseDayTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseDayTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseMonthTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseMonthTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseCustomTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseCustomTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                dayCmdvl.setVisibility(View.GONE);
                weekCmwvl.setVisibility(View.VISIBLE);
                monthCymvl.setVisibility(View.GONE);
                rangeCmdvl.setVisibility(View.GONE);
                weekContainerLl.setVisibility(View.GONE);
            }
        });

        chooseMonthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMode = VIEW_MODE_MONTH;
                chooseMonthTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseMonthTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseDayTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseDayTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseCustomTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseCustomTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                dayCmdvl.setVisibility(View.GONE);
                weekCmwvl.setVisibility(View.GONE);
                monthCymvl.setVisibility(View.VISIBLE);
                rangeCmdvl.setVisibility(View.GONE);
                weekContainerLl.setVisibility(View.GONE);
            }
        });

        chooseCustomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMode = VIEW_MODE_CUSTOM;
                chooseCustomTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseCustomTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseWeekTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseMonthTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseMonthTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                chooseDayTv.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_t));
                chooseDayTv.setSolidColor(ContextCompat.getColor(activity, R.color.te_white));
                dayCmdvl.setVisibility(View.GONE);
                weekCmwvl.setVisibility(View.GONE);
                monthCymvl.setVisibility(View.GONE);
                rangeCmdvl.setVisibility(View.VISIBLE);
                weekContainerLl.setVisibility(View.VISIBLE);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the outer listener is not called.
                dialog.dismiss();
            }
        });

        // Day and custom use the same CalendarMonthDayViewLayout type and differ only in the mode
        // byte set here; neither gets a scope.
        dayCmdvl.setMode(DateChooseConst.MODE_CALENDAR_SINGLE);
        dayCmdvl.setOnDateSelectListener(onCalendarDateSelectListener);

        rangeCmdvl.setMode(DateChooseConst.MODE_CALENDAR_RANGE);
        rangeCmdvl.setOnDateSelectListener(onCalendarDateSelectListener);

        // All four calendars report to the same inner listener, which tells them apart only
        // through viewMode.
        monthCymvl.setOnDateSelectListener(onCalendarDateSelectListener);

        weekCmwvl.setOnDateSelectListener(onCalendarDateSelectListener);

        return dialog;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    private OnDateSelectListener onCalendarDateSelectListener = new OnDateSelectListener() {
        @Override
        public void onDateSelect(List<Date> dateList) {
            // A null outer listener, or a list that DataUtils.isListEmpty reports empty, is
            // ignored and the dialog stays open.
            if(onDateSelectListener == null) return;
            if(DataUtils.isListEmpty(dateList)) return;
            // 当为自定义模式时，只选择一个时间是不能回调回去的
            if(viewMode == VIEW_MODE_CUSTOM && dateList.size() == 1) return;
            // 当选择范围为同一天的时候，去除后一个
            if(dateList.size() == 2 && CommonUtils.isSameDay(dateList.get(0).getTime(), dateList.get(1).getTime())) {
                // Example: two Date values on the same calendar day become a one-element list. The
                // custom size-1 check runs before this, so a same-day custom range passes that
                // check and is then delivered as one date. The removal changes the calendar's own
                // list in place, so that list must support remove.
                dateList.remove(1);
            }
            // forbidClickView is shown for the 500 ms wait and is not hidden again here, since the
            // dialog is dismissed at the end of the wait.
            forbidClickView.setVisibility(View.VISIBLE);
            // 延迟500毫秒后回调并关闭
            forbidClickView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The outer listener gets the possibly trimmed list and is read when the delay
                    // ends, after which the dialog closes.
                    onDateSelectListener.onDateSelect(dateList);
                    dialog.dismiss();

                }
            }, 500);

        }
    };


}
