/*
 * Shows a bottom-anchored, full-window dialog holding one day calendar configured with the mode
 * and scope bytes given to start, and passes the calendar's picked dates on to the caller's
 * listener. start stores the listener, mode and scope on a new instance and shows it. onAttach
 * keeps the host activity, which onCreateDialog uses to build the dialog and hand mode, scope and
 * an inner listener to the calendar. The inner listener filters the selection, waits 500 ms with
 * forbidClickView visible, then calls the outer listener and dismisses.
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
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.DataUtils;

import java.util.Date;
import java.util.List;

public class CommonDateChooseDialog extends DialogFragment {
    private BaseActivity activity;
    private Dialog dialog;

    private TextView cancelTv;

    private CalendarMonthDayViewLayout dayCmdvl;
    private LinearLayout weekContainerLl;

    /**
     * These are read only in onCreateDialog, so calling setMode or setScope after the dialog is
     * built does not reach the calendar.
     */
    private byte mode;
    private byte scope;

    private View forbidClickView;

    private OnDateSelectListener onDateSelectListener;

    /**
     * The setters run before show so the values are in place when onCreateDialog later copies them
     * into the calendar.
     */
    public static CommonDateChooseDialog start(BaseActivity activity, byte mode, byte scope, OnDateSelectListener onCalendarDateSelectListener) {
        CommonDateChooseDialog dialog = new CommonDateChooseDialog();
        dialog.setOnDateSelectListener(onCalendarDateSelectListener);
        dialog.setMode(mode);
        dialog.setScope(scope);
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity; onCreateDialog depends on
        // this field being set first.
        this.activity = (BaseActivity)context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_common_date_choose);
        dialog.getWindow().setWindowAnimations(R.style.dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        weekContainerLl = dialog.findViewById(R.id.week_container_ll);
        dayCmdvl = dialog.findViewById(R.id.day_cmdvl);
        cancelTv = dialog.findViewById(R.id.cancel_tv);
        forbidClickView = dialog.findViewById(R.id.forbid_click_view);


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The calendar is given the inner wrapper, not onDateSelectListener itself, so the
        // empty-list filter and the delayed dismiss apply to its selections.
        dayCmdvl.setMode(mode);
        dayCmdvl.setScope(scope);
        dayCmdvl.setOnDateSelectListener(onCalendarDateSelectListener);

        return dialog;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    public void setScope(byte scope) {
        this.scope = scope;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }


    private OnDateSelectListener onCalendarDateSelectListener = new OnDateSelectListener() {
        @Override
        public void onDateSelect(List<Date> dateList) {
            // A selection is dropped when no outer listener is set or DataUtils.isListEmpty
            // reports the list empty, and the dialog then stays open.
            if(onDateSelectListener == null) return;
            if(DataUtils.isListEmpty(dateList)) return;
            forbidClickView.setVisibility(View.VISIBLE);
            // 延迟500毫秒后回调并关闭
            forbidClickView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after the 500 ms delay; the listener field is read at this point, and
                    // dismiss follows the callback.
                    onDateSelectListener.onDateSelect(dateList);
                    dialog.dismiss();


                }
            }, 500);

        }
    };


}
