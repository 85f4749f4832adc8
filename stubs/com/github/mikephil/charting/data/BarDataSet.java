// Stand-in for MPAndroidChart (com.github.mikephil.charting.data.BarDataSet): a list of bars with their colours
// and value labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private List<BarEntry> mValues;
    private final String mLabel;
    private int[] mColors = new int[]{0xFF8CEAFF};
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mValues = yVals == null ? new ArrayList<BarEntry>() : yVals;
        mLabel = label;
    }

    public void setValues(List<BarEntry> values) {
        mValues = values == null ? new ArrayList<BarEntry>() : values;
    }

    public List<BarEntry> getValues() {
        return mValues;
    }

    public void setColors(int... colors) {
        // A null or empty argument keeps the old colours, while MPAndroidChart takes the argument
        // as given.
        if (colors != null && colors.length > 0) {
            mColors = colors;
        }
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public String getFormattedValue(float value) {
        // With no formatter, 12 reads "12.0", while MPAndroidChart's default formatter rounds to a
        // fixed count of decimals.
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
