// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): wheels for the date and time
// fields that PickerOptions.type turns on, kept within startDate..endDate; confirm reports the chosen time to
// PickerOptions.timeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    // Calendar fields of the wheels, in the order of PickerOptions.type
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final int mStartYear;
    private final Calendar mDate = Calendar.getInstance();

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        mStartYear = pickerOptions.startDate != null ? pickerOptions.startDate.get(Calendar.YEAR) : 1900;
        int endYear = pickerOptions.endDate != null ? pickerOptions.endDate.get(Calendar.YEAR) : 2100;
        String[] labels = {pickerOptions.label_year, pickerOptions.label_month, pickerOptions.label_day,
                pickerOptions.label_hours, pickerOptions.label_minutes, pickerOptions.label_seconds};
        // The month and day wheels always offer all 12 months and all 31 days, even at the ends of
        // startDate..endDate; the library shortens them to the chosen month and range, while here
        // returnData trims the day and clamp pulls the whole date back into range instead.
        int[] counts = {endYear - mStartYear + 1, 12, 31, 24, 60, 60};
        for (int i = 0; i < 6; i++) {
            if (pickerOptions.type == null || i >= pickerOptions.type.length || !pickerOptions.type[i]) {
                continue;
            }
            String[] values = new String[counts[i]];
            for (int k = 0; k < values.length; k++) {
                values[k] = String.valueOf(i == 0 ? mStartYear + k : (i == 1 || i == 2) ? k + 1 : k);
            }
            mPickers[i] = addWheel(values, 0, labels[i]);
        }
        setDate(clamp(Calendar.getInstance()));
    }

    private Calendar clamp(Calendar date) {
        if (mPickerOptions.startDate != null && date.before(mPickerOptions.startDate)) {
            return (Calendar) mPickerOptions.startDate.clone();
        }
        if (mPickerOptions.endDate != null && date.after(mPickerOptions.endDate)) {
            return (Calendar) mPickerOptions.endDate.clone();
        }
        return date;
    }

    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null) {
                int value = mDate.get(FIELDS[i]);
                mPickers[i].setValue(i == 0 ? value - mStartYear : i == 2 ? value - 1 : value);
            }
        }
    }

    @Override
    protected void returnData(View v) {
        Calendar chosen = (Calendar) mDate.clone();
        chosen.set(Calendar.MILLISECOND, 0);
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null && i != 2) {
                int value = mPickers[i].getValue();
                chosen.set(FIELDS[i], i == 0 ? value + mStartYear : value);
            }
        }
        int day = mPickers[2] != null ? mPickers[2].getValue() + 1 : mDate.get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(clamp(chosen).getTime(), v);
        }
    }
}
