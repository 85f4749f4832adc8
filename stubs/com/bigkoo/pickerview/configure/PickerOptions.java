// Stand-in for Android-PickerView (com.bigkoo.pickerview.configure.PickerOptions): the settings a picker is
// built from.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String label1;
    public String label2;
    public String label3;
    public int option1;
    public int option2;
    public int option3;

    // year, month, day, hours, minutes, seconds
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar startDate;
    public Calendar endDate;
    public String label_year;
    public String label_month;
    public String label_day;
    public String label_hours;
    public String label_minutes;
    public String label_seconds;

    public Context context;
    public ViewGroup decorView;
    public String textContentConfirm;
    public String textContentCancel;
    public String textContentTitle;
    public int textColorConfirm;
    public int textColorCancel;
    public int textSizeSubmitCancel = 17;
    public int textSizeContent = 18;
    public int bgColorTitle;
    public int bgColorWheel;
    public boolean cancelable = true;
    public boolean cyclic = false;
    public boolean isCenterLabel = true;

    /**
     * buildType is ignored here; the library uses it to pick the options or time layout.
     */
    public PickerOptions(int buildType) {
    }
}
