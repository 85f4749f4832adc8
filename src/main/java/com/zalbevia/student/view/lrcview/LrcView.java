/*
 * Keeps one scroll value, offset, that playback and touch both drive: seekLrcToTime picks the row
 * for a time and animates offset to it, a drag moves offset directly, and a release snaps it to
 * the nearest row. ensureRows lays rows out lazily for the current content width, and offsetOfRow
 * and onDraw stack rows with the same spacing rule, so a row sits exactly in the middle when
 * offset equals its offsetOfRow value. Rows passed to setLrc need to be in time order for seeking
 * to find the right row.
 */
package com.zalbevia.student.view.lrcview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalbevia.teacher.view.lrcview.ILrcView;
import com.zalbevia.teacher.view.lrcview.LrcRow;

import java.util.List;

/**
 * Scrolling lyric view: rows are drawn centered one under the other, the row of the current play
 * time is highlighted and kept in the middle of the view. Dragging the rows and letting go seeks to
 * the row in the middle and reports it to the listener.
 */
public class LrcView extends View implements ILrcView {

    private List<LrcRow> rows;
    private int highlightIndex = 0;
    /** Scroll offset in px: how far the rows are moved up from the first row in the middle. */
    private float offset;
    private ValueAnimator scrollAnimator;

    private final TextPaint normalPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint highlightPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.parseColor("#999999");
    private int highlightColor = Color.parseColor("#2F7CF6");
    private float textSize;
    private float rowPadding;
    /**
     * Content width the rows were last laid out for; 0 means not laid out, and setLrc sets it to 0
     * so new rows get laid out.
     */
    private int layoutWidth;

    private LrcViewListener listener;
    /**
     * While true, seekLrcToTime leaves the rows alone so playback does not fight the finger.
     */
    private boolean dragging;
    private float lastY;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the sizes follow the user's font scale.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        textSize = 16 * density;
        rowPadding = 14 * density;
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(normalColor);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(highlightColor);
    }

    @Override
    public void setListener(LrcViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLrc(List<LrcRow> lrcRows) {
        this.rows = lrcRows;
        this.highlightIndex = 0;
        this.offset = 0;
        this.layoutWidth = 0;
        invalidate();
    }

    /**
     * Highlights the last row starting at or before time (ms) and scrolls it to the middle.
     */
    @Override
    public void seekLrcToTime(long time) {
        if (rows == null || rows.isEmpty() || dragging) {
            return;
        }
        int index = 0;
        // The scan stops at the first later row; rows at 0, 3000 and 6000 ms with time 4500 give
        // index 1, and a time before the first row gives 0.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= time) {
                index = i;
            } else {
                break;
            }
        }
        // When the rows are not laid out yet, layout and scroll are retried even for the same
        // index.
        if (index != highlightIndex || layoutWidth == 0) {
            highlightIndex = index;
            ensureRows();
            smoothScrollTo(offsetOfRow(index));
        }
    }

    public void setTextColor(int normal, int highlight) {
        normalColor = normal;
        highlightColor = highlight;
        normalPaint.setColor(normal);
        highlightPaint.setColor(highlight);
        invalidate();
    }

    private void ensureRows() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Nothing to do without rows, before the view has a width, or when the width is unchanged,
        // so drawing does not lay rows out again on every frame.
        if (rows == null || width <= 0 || width == layoutWidth) {
            return;
        }
        layoutWidth = width;
        for (LrcRow row : rows) {
            row.initRow(normalPaint, width);
        }
        // Row heights may change with the new width, so the offset snaps to the highlighted row
        // without animation.
        offset = offsetOfRow(highlightIndex);
    }

    /** Distance from the middle of the first row to the middle of row index. */
    private float offsetOfRow(int index) {
        float y = 0;
        for (int i = 0; i < index && i < rows.size(); i++) {
            // Example: rows 40 and 80 px high with 28 px padding put row 1 at 20 + 28 + 40 = 88.
            // Callers pass an index within rows.
            y += rowHeight(rows.get(i)) / 2f + rowPadding + rowHeight(rows.get(i + 1)) / 2f;
        }
        return y;
    }

    private float rowHeight(LrcRow row) {
        return row.staticLayout == null ? textSize : row.staticLayout.getHeight();
    }

    private void smoothScrollTo(float target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Starting from the current offset lets a new scroll take over a running one without a
        // jump.
        scrollAnimator = ValueAnimator.ofFloat(offset, target);
        scrollAnimator.setDuration(300);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ensureRows();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows == null || rows.isEmpty()) {
            return;
        }
        ensureRows();
        if (layoutWidth == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float rowCenter = centerY - offset;
        for (int i = 0; i < rows.size(); i++) {
            LrcRow row = rows.get(i);
            float h = rowHeight(row);
            if (i > 0) {
                // This is the same step as offsetOfRow, so drawn positions agree with the offsets
                // used for seeking and snapping.
                rowCenter += rowHeight(rows.get(i - 1)) / 2f + rowPadding + h / 2f;
            }
            float top = rowCenter - h / 2f;
            // Rows entirely above or below the view are skipped.
            if (top > getHeight() || top + h < 0) {
                continue;
            }
            // The row keeps its layout; only the paint colour changes for the highlighted row.
            row.staticLayout.getPaint().setColor(i == highlightIndex ? highlightColor : normalColor);
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            row.staticLayout.draw(canvas);
            canvas.restore();
        }
        // Rows share the paint, so it is reset to the normal colour after drawing.
        normalPaint.setColor(normalColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rows == null || rows.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = true;
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                float max = offsetOfRow(rows.size() - 1);
                // Moving the finger down lowers offset so the rows follow it; offset stays between
                // the first and the last row.
                offset = Math.max(0, Math.min(max, offset - dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The row nearest the middle becomes highlighted and is centred; only ACTION_UP
                // reports it, and a cancel just snaps.
                int index = nearestRow(offset);
                highlightIndex = index;
                smoothScrollTo(offsetOfRow(index));
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onLrcSeeked(index, rows.get(index));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestRow(float currentOffset) {
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < rows.size(); i++) {
            // offsetOfRow is recomputed for each row; on a tie the earlier row is kept.
            float d = Math.abs(offsetOfRow(i) - currentOffset);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }
}
