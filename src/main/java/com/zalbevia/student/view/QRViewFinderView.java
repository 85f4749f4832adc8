/*
 * Draws a barcode-scanner overlay on top of the journeyapps ViewfinderView: a dimmed mask around
 * the framing rectangle, a thin border, thick corner brackets, and either the captured result
 * bitmap or a moving scan line. Each onDraw first lets the parent refresh framingRect and
 * previewSize, then paints everything from the frame's coordinates. The scan line's position is
 * kept in scanLineY between draws. While no result is shown, every draw schedules the next
 * invalidate of the frame region, so the animation keeps itself going.
 */
package com.zalbevia.student.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.ViewUtils;

public class QRViewFinderView extends ViewfinderView {
    private Paint scanRectBoardLinePaint;
    private Paint scanRectAngleLinePaint;
    private Paint gradientPaint;
    /**
     * Top edge of the scan line in pixels. A value of 0 means it has not been placed yet, and
     * onDraw moves it to frame.top on first use.
     */
    private int scanLineY = 0;

    public QRViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanRectBoardLinePaint = new Paint();
        scanRectBoardLinePaint.setColor(ContextCompat.getColor(context, R.color.white_eighty));
        scanRectBoardLinePaint.setAntiAlias(true);
        // Each border line is shifted outward by dp2px(1) / 2. That is integer division, so the
        // offset is 0 when one dp comes out as a single pixel.
        scanRectBoardLinePaint.setStrokeWidth(ViewUtils.dp2px(context, 1));

        scanRectAngleLinePaint = new Paint();
        scanRectAngleLinePaint.setColor(ContextCompat.getColor(context, R.color.blue_c));
        scanRectAngleLinePaint.setAntiAlias(true);

        gradientPaint = new Paint();
        scanRectAngleLinePaint.setAntiAlias(true);

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // refreshSizes comes from the parent. Until it yields both framingRect and previewSize,
        // the method returns before drawing anything.
        refreshSizes();
        if (framingRect == null || previewSize == null)
            return;
        Rect frame = this.framingRect;
        
        if (scanLineY == 0) scanLineY = frame.top;
        
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // These four rectangles cover everything outside the frame: a full-width band above it,
        // the left and right strips beside it, and a full-width band below it. Once a result
        // bitmap is set, the mask uses resultColor.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 画出四条边的直线
        canvas.drawLine(frame.left - (ViewUtils.dp2px(getContext(),1) / 2), frame.top , frame.left - (ViewUtils.dp2px(getContext(),1) / 2), frame.bottom, scanRectBoardLinePaint);
        canvas.drawLine(frame.left,frame.top - (ViewUtils.dp2px(getContext(),1) / 2),frame.right,frame.top - (ViewUtils.dp2px(getContext(),1) / 2),scanRectBoardLinePaint);
        canvas.drawLine(frame.right + (ViewUtils.dp2px(getContext(),1) / 2),frame.top,frame.right + (ViewUtils.dp2px(getContext(),1) / 2),frame.bottom,scanRectBoardLinePaint);
        canvas.drawLine(frame.left,frame.bottom + (ViewUtils.dp2px(getContext(),1) / 2),frame.right,frame.bottom+ (ViewUtils.dp2px(getContext(),1) / 2),scanRectBoardLinePaint);

        // 画出左上角
        canvas.drawRect(frame.left-ViewUtils.dp2px(getContext(),4), frame.top-ViewUtils.dp2px(getContext(),4), frame.left, frame.top + ViewUtils.dp2px(getContext(),30), scanRectAngleLinePaint);
        // This rect and the one above it form the top-left bracket. Each corner is two filled
        // rects in the angle color, 4dp thick and 30dp long, lying just outside the frame edges so
        // the 1dp border stays visible between them.
        canvas.drawRect(frame.left, frame.top-ViewUtils.dp2px(getContext(),4), frame.left + ViewUtils.dp2px(getContext(),30), frame.top , scanRectAngleLinePaint);

        // 画出右上角
        canvas.drawRect(frame.right - ViewUtils.dp2px(getContext(),30), frame.top-ViewUtils.dp2px(getContext(),4), frame.right, frame.top, scanRectAngleLinePaint);
        canvas.drawRect(frame.right, frame.top-ViewUtils.dp2px(getContext(),4), frame.right + ViewUtils.dp2px(getContext(),4), frame.top + ViewUtils.dp2px(getContext(),30), scanRectAngleLinePaint);

        // 画出左下角
        canvas.drawRect(frame.left - ViewUtils.dp2px(getContext(),4), frame.bottom - ViewUtils.dp2px(getContext(),30), frame.left , frame.bottom + ViewUtils.dp2px(getContext(),4), scanRectAngleLinePaint);
        canvas.drawRect(frame.left, frame.bottom, frame.left + ViewUtils.dp2px(getContext(),30), frame.bottom + ViewUtils.dp2px(getContext(),4), scanRectAngleLinePaint);

        // 画出右下角
        canvas.drawRect(frame.right - ViewUtils.dp2px(getContext(),30), frame.bottom , frame.right, frame.bottom + ViewUtils.dp2px(getContext(),4), scanRectAngleLinePaint);
        canvas.drawRect(frame.right, frame.bottom - ViewUtils.dp2px(getContext(),30), frame.right + ViewUtils.dp2px(getContext(),4), frame.bottom + ViewUtils.dp2px(getContext(),4), scanRectAngleLinePaint);

        if (resultBitmap != null) {
            // The result is scaled into the frame at alpha 160 of 255. No further redraw is posted
            // in this branch, so the scan line stops moving.
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        }else {
            // Example with frame.top 100 and frame.bottom 400, where dp2px gives 9 px for 3dp and
            // 12 px for 4dp. The line is drawn at 100, 109, … 388, since 388 + 12 = 400 is not
            // past the bottom. At 397 the check 409 > 400 sends it back to 100, and the next draw
            // comes 500 ms later.
            if (scanLineY + ViewUtils.dp2px(getContext(),4) > frame.bottom){
                //回滚
                scanLineY = frame.top;
                postInvalidateDelayed(500L, frame.left, frame.top, frame.right, frame.bottom);
            }else {
                //从上至下渐变
                LinearGradient linearGradient = new LinearGradient(frame.left, frame.top,frame.left, scanLineY, new int[]{Color.parseColor("#0112b7f5"),Color.parseColor("#1012b7f5"),Color.parseColor("#8012b7f5")}, new float[] { 0, 0.5f, 1 },Shader.TileMode.CLAMP);
                // The gradient runs vertically from frame.top down to the current line position
                // through three colors at stops 0, 0.5 and 1, so the trail above the line grows as
                // the line descends. It is rebuilt on every draw because its end point moves.
                gradientPaint.setShader(linearGradient);
                canvas.drawRect(frame.left + ViewUtils.dp2px(getContext(),6), frame.top, frame.right - ViewUtils.dp2px(getContext(),6), scanLineY, gradientPaint);
                canvas.drawRect(frame.left + ViewUtils.dp2px(getContext(),6), scanLineY, frame.right - ViewUtils.dp2px(getContext(),6), scanLineY + ViewUtils.dp2px(getContext(),4), scanRectAngleLinePaint);
                // Only the frame region is invalidated, about every 10 ms. scanLineY advances
                // after drawing, so this draw shows the old position.
                postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
                scanLineY = scanLineY + ViewUtils.dp2px(getContext(),3) ;

            }

        }

    }



}
