/*
 * Draws a progress ring from fields that the setters change; every setter only stores its value
 * and calls invalidate, and onDraw works out the geometry, the clamped sweep and the text on each
 * pass. The stroke defaults to 4 dp and the text to 14 dp, both scaled by screen density in the
 * constructor.
 */
package com.zalbevia.student.view.circleProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a background ring, a progress arc running clockwise from the top in a
 * gradient from the start to the end color, and the progress text in the middle. The text is
 * String.format(pattern, progress), so a pattern without a placeholder is shown as it is.
 */
public class CircleProgressBar extends View {

    /**
     * With this pattern a progress of 42 shows as "42%", since %% prints a literal percent sign.
     */
    private static final String DEFAULT_PATTERN = "%d%%";

    private int max = 100;
    private int progress;
    private int progressStartColor = Color.parseColor("#4FC3F7");
    private int progressEndColor = Color.parseColor("#2F7CF6");
    private int progressBackgroundColor = Color.parseColor("#E6E6E6");
    private int progressTextColor = Color.parseColor("#333333");
    private String progressTextFormatPattern = DEFAULT_PATTERN;
    private float strokeWidth;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The stroke width is kept in pixels, and setProgressStrokeWidth takes pixels too; at
        // density 2 this default is 8 px.
        strokeWidth = 4 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        this.progressStartColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        this.progressEndColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        this.progressBackgroundColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }

    public void setProgressTextFormatPattern(String pattern) {
        this.progressTextFormatPattern = pattern;
        invalidate();
    }

    public void setProgressStrokeWidth(float width) {
        this.strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The centre is the middle of the whole view, and padding only shrinks the radius; half
        // the stroke is taken off so the stroke stays inside, e.g. a 200x200 view with no padding
        // and an 8 px stroke gives radius 96.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - strokeWidth / 2f;
        if (radius <= 0) {
            return;
        }
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(progressBackgroundColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // Progress is clamped to 0..max before scaling, and a max of zero or less draws no arc,
        // avoiding a division by zero; e.g. max 100 and progress 25 give 90 degrees, and progress
        // 150 gives a full 360.
        float sweep = max <= 0 ? 0 : 360f * Math.max(0, Math.min(progress, max)) / max;
        if (sweep > 0) {
            // The gradient spans the full circle whatever the sweep, so a short arc shows only the
            // start of the colour range.
            Shader shader = new SweepGradient(cx, cy, new int[]{progressStartColor, progressEndColor}, null);
            // The gradient starts at the top, where the arc starts.
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, cx, cy);
            shader.setLocalMatrix(matrix);
            arcPaint.setShader(shader);
            arcPaint.setStrokeWidth(strokeWidth);
            canvas.drawArc(arcRect, -90, sweep, false, arcPaint);
        }

        // A null pattern hides the text.
        if (progressTextFormatPattern != null) {
            String text;
            try {
                // A pattern that does not fit an int argument, such as "%.1f", throws, and the raw
                // pattern is drawn instead.
                text = String.format(progressTextFormatPattern, progress);
            } catch (RuntimeException e) {
                text = progressTextFormatPattern;
            }
            textPaint.setColor(progressTextColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so this baseline centres the glyph box on cy: ascent -20 and
            // descent 5 put the baseline at cy + 7.5.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
