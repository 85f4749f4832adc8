// Stand-in for TimePickerDialog (com.jzxiang.pickerview.listener.OnDateSetListener): called with the chosen time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
