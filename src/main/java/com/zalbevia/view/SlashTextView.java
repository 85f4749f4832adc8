/*
 * Draws the text normally, then a thin diagonal line across it, skipped while the view has no
 * size. A new Paint with the black_b color and a 1 dp stroke is built on every draw.
 */
package com.zalbevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalbevia.util.DensityUtil;
import com.zalbevia.student.R;

/**
 * 给文本多加一条斜杠
 */
public class SlashTextView extends AppCompatTextView {
    private Context context;
    private Paint paint;

    public SlashTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SlashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SlashTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 正常绘制之外，增加一条斜杠
        if (getWidth() > 0 && getHeight() > 0) {

            // drawSlash
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, R.color.black_b));
            paint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
            paint.setAntiAlias(true);
            // The line runs from near the bottom-left to near the top-right. For example, on a 100
            // by 40 px view it goes from (20, 37) to (97, 4).
            canvas.drawLine(20, (float) getHeight() - 3, (float) getWidth() - 3, 4, paint);
        }
    }
}
