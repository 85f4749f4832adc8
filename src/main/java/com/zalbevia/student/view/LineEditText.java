/*
 * An EditText that draws a black hairline under its text, 2 pixels above the bottom edge, after
 * the normal drawing. Only the XML constructor exists, so the view is inflated from a layout.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LineEditText extends AppCompatEditText {

    private Paint paint=new Paint();

    public LineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, this.getHeight()-2, this.getWidth()-2, this.getHeight()-2, paint);
    }

}
