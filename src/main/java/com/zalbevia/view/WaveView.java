/*
 * Draws a row of vertical bars, centred vertically, whose heights follow the most recent integer
 * samples. samples always holds barCount values: pushSample drops one end and adds at the other,
 * in the direction set by shiftRight. start runs a timer every interval ms that pushes a zero
 * sample when no listener is set or the listener reports not recording, then asks for a redraw, so
 * the bars decay to flat while idle; stop cancels that timer.
 */
package com.zalbevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalbevia.util.DensityUtil;
import com.zalbevia.student.R;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {

    /**
     * Stroke width is 2dp, which is also each bar's thickness.
     */
    Paint paint;
    Timer timer;

    /**
     * Read once from styled attributes, by index, in the three-argument constructor. Defaults are
     * 15 bars and a 100 ms interval.
     */
    final int barCount, interval, barColor;
    final float gap, minHeight;
    final boolean shiftRight;
    LinkedList<Integer> samples;
    SoundCaptureListener captureListener;
    TimerTask timerTask;
    int lastValue = 0;
    private Context context;

    /**
     * While isRecording returns true, the timer pushes nothing, so only outside pushSample calls
     * change the bars.
     */
    public interface SoundCaptureListener {
        boolean isRecording();
    }

    public WaveView(Context context) {
        this(context, null);
        this.context = context;
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        barColor = a.getColor(2, Color.BLUE);
        barCount = a.getInt(1, 15);
        interval = a.getInt(3, 100);
        shiftRight = a.getBoolean(4, true);
        minHeight = a.getDimension(5, 3.0f);
        gap = a.getDimension(0, 1.0f);
        a.recycle();

        // Starting with barCount zeros gives removeLast and removeFirst an element to drop.
        samples = new LinkedList<Integer>();
        for (int s = 0; s < barCount; s++) {
            samples.add(0);
        }


        paint = new Paint();
        paint.setStrokeWidth(dpToPx(context, 2));
        paint.setColor(barColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float lineStrokeWidth = paint.getStrokeWidth();
        // Spacing between bar centres. The first bar sits at x = stroke width and the last at
        // width − stroke width. For width 210, stroke 6 and 15 bars: 198 / 14 ≈ 14.14.
        float barWidth = (width - lineStrokeWidth * 2) / (barCount - 1);
        int value = 0;
        for (int i = 0; i < barCount; i++) {
            try {
                value = samples.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bars are at least dpToPx(minHeight) tall, so zero samples still show as short ticks.
            float v = volumeToHeight(value);
            if (v < dpToPx(context, minHeight))
                v = dpToPx(context, minHeight);
            canvas.drawLine(i * barWidth + lineStrokeWidth, height / 2.0f - v / 2, i * barWidth + lineStrokeWidth,
                    height / 2.0f + (v / 2), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        // wrap_content (AT_MOST) gets 70dp by 20dp; other modes take the given size.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = DensityUtil.dpToPx(context,70);
        } else {
            width = widthSize;
        }
        int height;
        if (heightMode == MeasureSpec.AT_MOST) {
            height = DensityUtil.dpToPx(context,20);
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Synchronized so the timer thread and outside callers shift samples one at a time. Any
     * exception is swallowed.
     */
    public synchronized void pushSample(Integer sample) {
        try {
            if (shiftRight) {
                samples.removeLast();
                samples.addFirst(sample);
            } else {
                samples.removeFirst();
                samples.addLast(sample);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any earlier timer and resets the bars to zero before scheduling. The first tick runs
     * immediately.
     */
    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        clearSamples();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (captureListener != null) {
                    if (captureListener.isRecording() == false) {
                        pushSample(0);
                    }
                } else {
                    pushSample(0);
                }
                postInvalidate();
            }
        };
        timer.schedule(timerTask, 0, interval);
    }

    public void clearSamples() {
        samples.clear();
        for (int s = 0; s < barCount; s++) {
            samples.add(0);
        }
    }

    /**
     * Leaves samples unchanged, so the last wave stays drawn.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Maps 0..15000 linearly onto the view height: with height 60, 7500 gives 30. Values at or
     * above 15000 fill the height, and zero or negative values give 0.
     */
    private float volumeToHeight(int vol) {
        int height = getHeight();
        if (vol >= 15000) {
            return height;
        } else if (vol <= 0) {
            return 0;
        } else {
            return (height * vol) / 15000f;
        }
    }


    public void setCaptureSoundListener(SoundCaptureListener listener) {
        this.captureListener = listener;
    }

    private float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
