// Stand-in for TimePickerDialog (com.jzxiang.pickerview.TimePickerDialog): a DialogFragment with year, month,
// day, hour and minute wheels (NumberPickers) kept between the min and max time; "sure" reports the chosen
// time in epoch milliseconds to the callback.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private Builder mConfig = new Builder();
    private final NumberPicker[] mPickers = new NumberPicker[5];
    private int mMinYear;

    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Builder c = mConfig;
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(c.mMinMillseconds);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(c.mMaxMillseconds);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(Math.max(c.mMinMillseconds, Math.min(c.mCurrentMillseconds, c.mMaxMillseconds)));
        mMinYear = min.get(Calendar.YEAR);
        int[] firsts = {mMinYear, 1, 1, 0, 0};
        int[] lasts = {max.get(Calendar.YEAR), 12, 31, 23, 59};
        String[] labels = {c.mYear, c.mMonth, c.mDay, c.mHour, c.mMinute};

        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 5; i++) {
            NumberPicker wheel = new NumberPicker(requireContext());
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(firsts[i]);
            // Month and day ranges stay 1–12 and 1–31 for every year. Only the year wheel follows
            // min and max. TimePickerDialog narrows each wheel to the real month length and to the
            // min and max time. Here, sure() clamps instead: 30 February 2023 becomes 28 February.
            wheel.setMaxValue(lasts[i]);
            wheel.setWrapSelectorWheel(c.mCyclic);
            // All five wheels are built whatever setType chose, since mType is never read.
            // TimePickerDialog shows only the wheels of its Type.
            int value = current.get(FIELDS[i]);
            wheel.setValue(i == 1 ? value + 1 : value);
            mPickers[i] = wheel;
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (labels[i] != null && !labels[i].isEmpty()) {
                TextView label = new TextView(requireContext());
                label.setText(labels[i]);
                wheels.addView(label);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(wheels)
                .setNegativeButton(c.mCancel != null ? c.mCancel : getString(android.R.string.cancel), null)
                .setPositiveButton(c.mSure != null ? c.mSure : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sure();
                    }
                });
        if (c.mTitle != null && !c.mTitle.isEmpty()) {
            builder.setTitle(c.mTitle);
        }
        return builder.create();
    }

    private void sure() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1, mPickers[3].getValue(), mPickers[4].getValue());
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(mPickers[2].getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        long millseconds = Math.max(mConfig.mMinMillseconds, Math.min(chosen.getTimeInMillis(), mConfig.mMaxMillseconds));
        if (mConfig.mCallBack != null) {
            mConfig.mCallBack.onDateSet(this, millseconds);
        }
    }

    public static class Builder {
        private OnDateSetListener mCallBack;
        private String mCancel;
        private String mSure;
        private String mTitle;
        private String mYear;
        private String mMonth;
        private String mDay;
        private String mHour;
        private String mMinute;
        private boolean mCyclic = true;
        private long mMinMillseconds = 0;
        private long mMaxMillseconds = Long.MAX_VALUE;
        private long mCurrentMillseconds = System.currentTimeMillis();
        /**
         * The theme colour, the selected text colour and the text size are kept but never applied,
         * while TimePickerDialog uses them to colour and size its dialog and wheels.
         */
        private int mThemeColor;
        private int mWheelItemTextSelectorColor;
        private int mWheelItemTextSize;
        private Type mType = Type.ALL;

        public Builder setCallBack(OnDateSetListener listener) {
            mCallBack = listener;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            mSure = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mTitle = title;
            return this;
        }

        public Builder setYearText(String year) {
            mYear = year;
            return this;
        }

        public Builder setMonthText(String month) {
            mMonth = month;
            return this;
        }

        public Builder setDayText(String day) {
            mDay = day;
            return this;
        }

        public Builder setHourText(String hour) {
            mHour = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            mMinute = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            mMinMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            mMaxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            mThemeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mWheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            mWheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mConfig = this;
            return dialog;
        }
    }
}
