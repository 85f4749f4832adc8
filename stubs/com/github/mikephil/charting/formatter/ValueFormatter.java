// Stand-in for MPAndroidChart (com.github.mikephil.charting.formatter.ValueFormatter): turns a value or axis
// position into the text drawn for it.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
