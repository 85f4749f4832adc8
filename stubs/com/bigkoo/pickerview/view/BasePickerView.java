// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.BasePickerView): shows a picker's wheels
// (NumberPickers) in a dialog with cancel and confirm; confirm hands the chosen rows to the subclass.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout mWheels;
    private AlertDialog mDialog;

    protected BasePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        mWheels = new LinearLayout(pickerOptions.context);
        mWheels.setOrientation(LinearLayout.HORIZONTAL);
        mWheels.setGravity(Gravity.CENTER);
        if (pickerOptions.bgColorWheel != 0) {
            mWheels.setBackgroundColor(pickerOptions.bgColorWheel);
        }
    }

    /** Adds a wheel showing these values, followed by its label when there is one. */
    protected NumberPicker addWheel(String[] values, int selected, String label) {
        NumberPicker wheel = new NumberPicker(mPickerOptions.context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setWheelValues(wheel, values, selected);
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The label is a separate TextView beside the wheel, whatever isCenterLabel says; the
        // library draws labels on the wheel itself.
        if (label != null && !label.isEmpty()) {
            TextView labelView = new TextView(mPickerOptions.context);
            labelView.setText(label);
            // a long label is cut short, so that it leaves its wheel room to show the values
            labelView.setMaxEms(3);
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            mWheels.addView(labelView);
        }
        return wheel;
    }

    protected void setWheelValues(NumberPicker wheel, String[] values, int selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(values.length - 1, 0));
        wheel.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        wheel.setWrapSelectorWheel(mPickerOptions.cyclic);
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
    }

    /** Called when confirm is pressed; v is the confirm button. */
    protected abstract void returnData(View v);

    /**
     * Only the button texts, the title and cancelable are read; textColorConfirm, textColorCancel,
     * both text sizes and bgColorTitle are ignored here, whereas the library styles its title bar
     * and buttons with them.
     */
    public void show() {
        if (mDialog == null) {
            String confirm = mPickerOptions.textContentConfirm != null
                    ? mPickerOptions.textContentConfirm : mPickerOptions.context.getString(android.R.string.ok);
            String cancel = mPickerOptions.textContentCancel != null
                    ? mPickerOptions.textContentCancel : mPickerOptions.context.getString(android.R.string.cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(mPickerOptions.context)
                    .setView(mWheels)
                    .setCancelable(mPickerOptions.cancelable)
                    .setNegativeButton(cancel, null)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnData(mDialog.getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    });
            if (mPickerOptions.textContentTitle != null && !mPickerOptions.textContentTitle.isEmpty()) {
                builder.setTitle(mPickerOptions.textContentTitle);
            }
            mDialog = builder.create();
        }
        mDialog.show();
    }
}
