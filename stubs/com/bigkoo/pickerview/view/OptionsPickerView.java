// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): one to three wheels of items,
// either linked (the second wheel lists the sub-items of the first wheel's row) or independent (setNPicker);
// confirm reports the chosen rows to PickerOptions.optionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker mWheel1;
    private NumberPicker mWheel2;
    private NumberPicker mWheel3;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
    }

    /**
     * Items are shown by String.valueOf, so by their toString; the library shows
     * getPickerViewText() for items that implement its IPickerViewData.
     */
    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }

    private void clearWheels() {
        mWheels.removeAllViews();
        mWheel1 = null;
        mWheel2 = null;
        mWheel3 = null;
    }

    public void setPicker(List<T> optionsItems) {
        clearWheels();
        mWheel1 = addWheel(texts(optionsItems), mPickerOptions.option1, mPickerOptions.label1);
    }

    /**
     * Linkage stops at two wheels here; the library's setPicker also takes a third list linked to
     * the second wheel.
     */
    public void setPicker(List<T> options1Items, final List<List<T>> options2Items) {
        clearWheels();
        mWheel1 = addWheel(texts(options1Items), mPickerOptions.option1, mPickerOptions.label1);
        if (options2Items == null) {
            return;
        }
        int row = mWheel1.getValue();
        mWheel2 = addWheel(texts(row < options2Items.size() ? options2Items.get(row) : null),
                mPickerOptions.option2, mPickerOptions.label2);
        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setWheelValues(mWheel2, texts(newVal < options2Items.size() ? options2Items.get(newVal) : null), 0);
            }
        });
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        clearWheels();
        mWheel1 = addWheel(texts(options1Items), mPickerOptions.option1, mPickerOptions.label1);
        if (options2Items != null) {
            mWheel2 = addWheel(texts(options2Items), mPickerOptions.option2, mPickerOptions.label2);
        }
        if (options3Items != null) {
            mWheel3 = addWheel(texts(options3Items), mPickerOptions.option3, mPickerOptions.label3);
        }
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    mWheel1 == null ? 0 : mWheel1.getValue(),
                    mWheel2 == null ? 0 : mWheel2.getValue(),
                    mWheel3 == null ? 0 : mWheel3.getValue(), v);
        }
    }
}
