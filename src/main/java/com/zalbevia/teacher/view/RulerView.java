/*
 * Holds the ruler's position as one pixel offset from minScale, offsetX, kept between 0 and
 * (maxScale - minScale) * scaleGap; drawing, touch, fling and the value all derive from it. A drag
 * changes the offset directly. A fast enough release starts an OverScroller fling that
 * computeScroll follows frame by frame. Either way, snap ends the motion by rounding to a whole
 * unit. reportScroll speaks only when the rounded value changes, while reportEnd speaks on every
 * settle once hasMove is set.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * Horizontal ruler for picking a whole-number score between a minimum and a maximum scale. The
 * ruler is dragged (or flung) under a fixed centre mark; the scale under the mark is the value.
 * While it moves the listener hears onScrollResult, and when it settles (snapped to a whole
 * number) onEndResult, both with the value as text such as "85.0". computeScrollTo places the
 * ruler from code; it reports onEndResult only once the ruler counts as moved (after a drag, or
 * after setHasMove(true) for a value that was already set).
 */
public class RulerView extends View {

    /**
     * Counted from minScale: every tenth unit gets a long tick and a label, every fifth a mid
     * tick. For example, minScale 3 labels 3, 13, 23.
     */
    private static final int LONG_TICK_EVERY = 10;
    private static final int MID_TICK_EVERY = 5;

    private int minScale = 0;
    private int maxScale = 100;
    /**
     * Set by the first drag move or by setHasMove, and cleared only through setHasMove; while
     * false, settles and computeScrollTo report no end result.
     */
    private boolean hasMove;

    // px between two scale units
    private final float scaleGap;
    private final float longTickHeight;
    private final float midTickHeight;
    private final float shortTickHeight;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // offset of the current value from minScale, in px
    private float offsetX;
    private float lastX;
    /**
     * True from down to up or cancel; snap does nothing meanwhile.
     */
    private boolean dragging;
    /**
     * Starts at Integer.MIN_VALUE so the first reportScroll always reports.
     */
    private int lastReportedValue = Integer.MIN_VALUE;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private OnChooseResulterListener onChooseResulterListener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        scaleGap = 8 * density;
        longTickHeight = 24 * density;
        midTickHeight = 16 * density;
        shortTickHeight = 10 * density;

        tickPaint.setColor(Color.parseColor("#CCCCCC"));
        tickPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.parseColor("#FF8A00"));
        markPaint.setStrokeWidth(3 * density);

        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setMinScale(int minScale) {
        this.minScale = minScale;
        // Only clamps; it neither snaps nor reports. The offset still counts from the new
        // minScale, so offset 80 px at an 8 px gap shows 10 with minScale 0 and 15 with minScale
        // 5.
        clampOffset();
        invalidate();
    }

    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
        clampOffset();
        invalidate();
    }

    public void setHasMove(boolean hasMove) {
        this.hasMove = hasMove;
    }

    public boolean isHasMove() {
        return hasMove;
    }

    public void setOnChooseResulterListener(OnChooseResulterListener onChooseResulterListener) {
        this.onChooseResulterListener = onChooseResulterListener;
    }

    /**
     * Places the ruler at value (kept within the scale).
     */
    public void computeScrollTo(float value) {
        // Stops any running fling first, so its next frame cannot overwrite the placed offset.
        scroller.forceFinished(true);
        // For example, value 85 with minScale 0 and a 16 px gap gives 1360 px, and a value outside
        // the scale is clamped to the nearer end. The offset is not rounded, so 85.4 sits between
        // ticks and reports 85.
        offsetX = (value - minScale) * scaleGap;
        clampOffset();
        invalidate();
        if (hasMove) {
            reportEnd();
        }
    }

    /** The whole-number value under the centre mark. */
    public int getCurrentValue() {
        // Rounds half up: at a 16 px gap, offset 1368 px is 85.5 units and gives 86.
        return minScale + Math.round(offsetX / scaleGap);
    }

    private float maxOffset() {
        // Zero when maxScale is at or below minScale, which holds the ruler at minScale.
        return Math.max(0, (maxScale - minScale) * scaleGap);
    }

    private void clampOffset() {
        offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for a long tick, two text sizes for the labels below it and the vertical padding;
        // the width is whatever the parent offers.
        int desiredHeight = (int) (longTickHeight + textPaint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        // only the ticks that fall inside the view are drawn
        int first = (int) Math.floor(minScale + (offsetX - centerX) / scaleGap) - 1;
        int last = (int) Math.ceil(minScale + (offsetX + centerX) / scaleGap) + 1;
        first = Math.max(first, minScale);
        last = Math.min(last, maxScale);
        for (int value = first; value <= last; value++) {
            // A tick sits at the centre when its own offset equals offsetX, so a larger offsetX
            // moves the scale left.
            float x = centerX + (value - minScale) * scaleGap - offsetX;
            float height;
            if ((value - minScale) % LONG_TICK_EVERY == 0) {
                height = longTickHeight;
                // The label is centred on the tick, with its baseline 1.3 text sizes below the top
                // of the tick.
                canvas.drawText(String.valueOf(value), x, top + longTickHeight + textPaint.getTextSize() * 1.3f, textPaint);
            } else if ((value - minScale) % MID_TICK_EVERY == 0) {
                height = midTickHeight;
            } else {
                height = shortTickHeight;
            }
            canvas.drawLine(x, top, x, top + height, tickPaint);
        }
        // The centre mark is drawn last so it stays over the ticks.
        canvas.drawLine(centerX, top, centerX, top + longTickHeight + 2, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // One tracker per gesture: obtained on its first event and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling, so the ruler stays under the finger.
                scroller.forceFinished(true);
                lastX = event.getX();
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Moving the finger left raises the offset and the value. For example, moving from
                // x 300 to 268 at a 16 px gap adds 32 px, or two units.
                offsetX += lastX - x;
                lastX = x;
                clampOffset();
                hasMove = true;
                reportScroll();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                // Pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // The fling runs against the finger's direction and is bounded to 0..maxOffset
                // with no overscroll; a slower release snaps at once.
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling((int) offsetX, 0, -velocity, 0, 0, (int) maxOffset(), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves the offset, reports changed values and asks for
        // the next frame; the frame that finishes it snaps.
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            clampOffset();
            reportScroll();
            if (scroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /** Snaps to the nearest whole number and reports the final value. */
    private void snap() {
        if (dragging) {
            return;
        }
        // Rounds through getCurrentValue, then turns the whole value back into pixels. For
        // example, 1368 px at a 16 px gap becomes 86 units, or 1376 px.
        offsetX = (getCurrentValue() - minScale) * scaleGap;
        clampOffset();
        invalidate();
        // Without a prior move, a settle reports nothing.
        if (hasMove) {
            reportEnd();
        }
    }

    private void reportScroll() {
        int value = getCurrentValue();
        if (value != lastReportedValue && onChooseResulterListener != null) {
            lastReportedValue = value;
            // The cast to float is what puts ".0" on the text.
            onChooseResulterListener.onScrollResult(String.valueOf((float) value));
        }
    }

    private void reportEnd() {
        if (onChooseResulterListener != null) {
            // Unlike reportScroll, this reports even an unchanged value and leaves
            // lastReportedValue as it is.
            onChooseResulterListener.onEndResult(String.valueOf((float) getCurrentValue()));
        }
    }

    public interface OnChooseResulterListener {
        void onScrollResult(String result);

        void onEndResult(String result);
    }
}
