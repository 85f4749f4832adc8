/*
 * Fills the view with a linear fade from START_COLOR to END_COLOR. onSizeChanged rebuilds the
 * gradient for the new size, so onDraw only fills its bounds with the prepared paint.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A soft shadow strip shown along the edge of a scrolled table: it fades from a translucent grey
 * to transparent, across its short side (left to right for a tall strip, top to bottom for a wide
 * one).
 */
public class GradientView extends View {

    private static final int START_COLOR = 0x33000000;
    private static final int END_COLOR = 0x00000000;

    /**
     * Holds the shader set in onSizeChanged; onDraw reuses it without allocating.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square view counts as tall. For example, 10x200 fades across its 10 px width, and
        // 200x10 fades down its 10 px height.
        if (h >= w) {
            paint.setShader(new LinearGradient(0, 0, w, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(new LinearGradient(0, 0, 0, h, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
