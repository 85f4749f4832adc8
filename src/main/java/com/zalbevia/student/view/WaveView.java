/*
 * Draws a row of vertical bars as a sound-level meter. A fixed-length list of samples feeds the
 * bars. addNewSound pushes a sample in at one end and drops one from the other. start() runs a
 * Timer that, every period milliseconds, pushes silence when no listener is set or the listener
 * refuses capture, and then requests a redraw. stop() cancels that timer. onDraw scales each
 * sample against MAX_SOUND into a centered bar no shorter than the configured basic length.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {

    private Context context;
    /**
     * Read once from XML attributes in the three-argument constructor and fixed for the life of
     * the view.
     */
    final int lineColor;
    final int lineCount;
    final int period;
    final boolean sequence;

    final float basicLenth;
    final float lineWidth;

    /**
     * Always holds lineCount samples, because every add is paired with a remove. Index i is drawn
     * as the i-th bar from the left.
     */
    LinkedList<Integer> sounds;
    Paint linePaint;

    public static final int MIN_SOUND = 5000;
    /**
     * Samples at or above this fill the full view height.
     */
    public static final int MAX_SOUND = 15000;


    TimerTask task;

    Timer timer;

    int start = 0;

    OnCaptureSoundListener listener;


    public WaveView(Context context) {
        this(context, null);
        this.context = context;
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes are read by their index in R.styleable.WaveView.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        this.lineColor = mTypedArray.getColor(R.styleable.WaveView_wave_2_line_color, Color.BLUE);
        this.lineCount = mTypedArray.getInt(R.styleable.WaveView_wave_3_line_count, 15);
        this.period = mTypedArray.getInt(R.styleable.WaveView_wave_0_period, 100);
        this.sequence = mTypedArray.getBoolean(R.styleable.WaveView_wave_5_sequence, true);

        this.basicLenth = mTypedArray.getDimension(R.styleable.WaveView_wave_1_basic_length, 3f);
        this.lineWidth = mTypedArray.getDimension(R.styleable.WaveView_wave_4_line_width, 1f);

        mTypedArray.recycle();

        sounds = new LinkedList<>();
        // Prefilled with zeros so onDraw finds a value for every bar before any sample arrives.
        for (int i = 0; i < lineCount; i++) {
            sounds.add(0);
        }

        linePaint = new Paint();
        // Bar thickness is a fixed 2 dp converted to pixels; onDraw also uses it as the left and
        // right inset.
        linePaint.setStrokeWidth(dpToPx(context, 2));
        linePaint.setColor(lineColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        float linewidth = linePaint.getStrokeWidth();
        // Spreads bars evenly between the insets. For width 210 px, stroke 5 px and 15 lines,
        // blank = 200 / 14 ≈ 14.3 px, so the last bar lands at 205.
        float blank = (width - linewidth * 2) / (lineCount - 1);

        int sound = 0;
        for (int i = 0; i < lineCount; i++) {
            // If a read fails, sound keeps the previous bar's value, or 0 for the first bar, so
            // drawing continues.
            try {
                sound = sounds.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            float lineHeight = getLineHeight(sound);
            float basicLenth = dpToPx(context, this.basicLenth);
            // Silent or very quiet samples still draw a stub of the basic length instead of
            // nothing.
            lineHeight = lineHeight < basicLenth ? basicLenth : lineHeight;
            float startX = linewidth + i * blank;
            float startY = (float) (height) / 2 - (lineHeight / 2);
            float endY = (float) (height) / 2 + (lineHeight / 2);
            canvas.drawLine(startX, startY, startX, endY, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content (AT_MOST) defaults to 70×20 dp. EXACTLY or UNSPECIFIED uses the offered
        // size as-is.
        int pWidth = modeWidth == MeasureSpec.AT_MOST ? ViewUtils.dp2px(context, 70) : width;
        int pHeight = modeHeight == MeasureSpec.AT_MOST ? ViewUtils.dp2px(context, 20) : height;

        setMeasuredDimension(pWidth, pHeight);
    }

    /**
     * Synchronized because the timer thread and other callers both push samples. When sequence is
     * true, the newest sample enters at the left and the oldest leaves at the right; otherwise the
     * direction is reversed. Failures such as removing from an empty list are swallowed.
     */
    public synchronized void addNewSound(Integer sound) {
        try {
            if (this.sequence) {
                sounds.removeLast();
                sounds.addFirst(sound);
            } else {
                sounds.removeFirst();
                sounds.addLast(sound);
            }
        } catch (Exception e) {
        }
    }

    public void start() {

        // Cancels any earlier timer so two tasks never push samples at once.
        if (timer != null) {
            timer.cancel();
        }

        resetSounds();
        timer = new Timer();
        task = new TimerTask() {
            // Only silence is pushed here; real samples come from addNewSound callers. When the
            // listener allows capture, the task only redraws.
            @Override
            public void run() {
                // a silent sample is pushed whenever capturing is not allowed
                if (listener != null) {
                    if (!listener.canCaptureSound()) {
                        addNewSound(0);
                    }
                } else {
                    addNewSound(0);
                }
                // postInvalidate is used because this runs on the Timer thread, not the UI thread.
                postInvalidate();
            }
        };
        // Starts immediately and repeats with a fixed delay; the default period of 100 ms gives
        // about ten redraws per second.
        timer.schedule(task, 0, period);
    }

    public void resetSounds() {
        sounds.clear();
        for (int i = 0; i < lineCount; i++) {
            sounds.add(0);
        }
    }

    public void stop() {
        // The bars keep their last values after stopping; a later start() clears them to zero.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Linear scale against MAX_SOUND: with a 60 px view, a sample of 7500 gives 60 × 7500 / 15000
     * = 30 px. Values at or below 0 give 0, which onDraw then raises to the basic length.
     */
    private float getLineHeight(int sound) {
        int maxHeight = getHeight();
        if (sound >= MAX_SOUND) {
            return maxHeight;
        } else if (sound <= 0) {
            return 0;
        } else {
            return maxHeight * sound / (float) MAX_SOUND;
        }
    }

    public void setCaptureSoundListener(OnCaptureSoundListener listener) {
        this.listener = listener;
    }

    public interface OnCaptureSoundListener {
        boolean canCaptureSound();
    }

    private float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
