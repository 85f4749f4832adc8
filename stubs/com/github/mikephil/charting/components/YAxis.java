// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.YAxis): a vertical (value) axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
