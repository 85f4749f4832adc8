// Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.BarChart): a View that keeps its BarData and
// axes and draws plain bars, value labels above them and x-axis labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private BarData mData;
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mFitBars;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /**
     * The touch, drag and scale flags are only stored and no touch is handled here, while
     * MPAndroidChart pans and zooms by them.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn, while MPAndroidChart draws its no-data text.
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Axis lines, grid lines, the right axis, legend and description are never drawn, and x
        // labels always sit below the bars whatever setPosition says, while MPAndroidChart draws
        // them all.
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float labelHeight = xLabels ? mXAxis.getTextSize() * density * 1.5f : 0;
        float valueHeight = mData.getValueTextSize() * density * 1.5f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + valueHeight;
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        float half = mData.getBarWidth() / 2;
        float xMin = mFitBars ? mData.getXMin() - half : mData.getXMin() - 0.5f;
        float xMax = mFitBars ? mData.getXMax() + half : mData.getXMax() + 0.5f;
        float yMin = mAxisLeft.getAxisMinimum(Math.min(0, mData.getYMin()));
        float yMax = mAxisLeft.getAxisMaximum(mData.getYMax());
        if (xMax <= xMin || yMax <= yMin || right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / (xMax - xMin);
        float sy = (bottom - top) / (yMax - yMin);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry e = set.getValues().get(i);
                float x0 = left + (e.getX() - half - xMin) * sx;
                float x1 = left + (e.getX() + half - xMin) * sx;
                float y = Math.max(yMin, Math.min(e.getY(), yMax));
                float barTop = bottom - (y - yMin) * sy;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x0, barTop, x1, bottom, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setTextSize(mData.getValueTextSize() * density);
                    canvas.drawText(set.getFormattedValue(e.getY()), (x0 + x1) / 2, barTop - density * 2, mPaint);
                }
                if (xLabels && s == 0) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextSize(mXAxis.getTextSize() * density);
                    canvas.drawText(mXAxis.getFormattedLabel(e.getX()), (x0 + x1) / 2,
                            bottom + mXAxis.getTextSize() * density * 1.2f, mPaint);
                }
            }
        }
    }
}
