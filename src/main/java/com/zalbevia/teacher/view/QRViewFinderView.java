/*
 * Draws a barcode-scanner viewfinder on top of the library's ViewfinderView. It dims the area
 * around the framing rectangle, outlines it thinly and marks its corners with thick brackets.
 * While no result bitmap is set, it also draws a scan line that sweeps downward with a gradient
 * trail behind it. All drawing happens in onDraw, which uses the framing rect, preview size, paint
 * and colors inherited from the parent after refreshSizes. onDraw also drives the sweep: each pass
 * moves scanLineY down and schedules the next redraw of just the frame area.
 */
package com.zalbevia.teacher.view;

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

public class QRViewFinderView extends com.journeyapps.barcodescanner.ViewfinderView {

    /**
     * Current top edge of the scan line in pixels; it persists between draws. A value of 0 means
     * it has not been placed yet, and onDraw then moves it to the frame top.
     */
    private int scanLineY = 0;

    private Paint scanRectBoardLinePaint = new Paint();

    /**
     * Blue paint shared by the corner brackets and the scan line; it keeps Paint's default fill
     * style, so the drawRect calls with it paint solid bars.
     */
    private Paint scanRectAngleLinePaint;

    private Paint gradientPaint;


    public QRViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Paint for the outline, which is drawn with drawLine, so this 1dp stroke width sets the
        // outline thickness.
        scanRectBoardLinePaint.setColor(ContextCompat.getColor(context, R.color.te_white_eighty));
        scanRectBoardLinePaint.setAntiAlias(true);
        scanRectBoardLinePaint.setStrokeWidth(ViewUtils.dp2px(context, 1));

        scanRectAngleLinePaint = new Paint();
        scanRectAngleLinePaint.setColor(ContextCompat.getColor(context, R.color.te_blue_c));
        scanRectAngleLinePaint.setAntiAlias(true);


        // Gets no shader here; onDraw installs a fresh gradient on it every frame before drawing
        // the trail.
        gradientPaint = new Paint();
        scanRectAngleLinePaint.setAntiAlias(true);

    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        // Nothing is drawn until the parent has computed both the framing rect and the camera
        // preview size.
        if (framingRect == null || previewSize == null) {
            return;
        }

        Rect frame = framingRect;

        // Worked sweep, assuming 3dp is 6px and 4dp is 8px, with a frame from top 100 to bottom
        // 500. The line is drawn at 100, 106, ... 490. At 496 the 8px bar would end at 504, past
        // the bottom, so that pass resets it to 100 and pauses.
        if(scanLineY == 0){
            scanLineY = frame.top;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);

        // The four rectangles tile the strips above, left of, right of and below the frame, so
        // only the frame interior stays undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Each outline segment is shifted outward by half of its 1dp stroke, so the line sits just
        // outside the frame edge instead of over the preview.
        canvas.drawLine(frame.left  - ViewUtils.dp2px(getContext(), 1) / 2, frame.top , frame.left   - ViewUtils.dp2px(getContext(), 1) / 2, frame.bottom, scanRectBoardLinePaint);
        canvas.drawLine(frame.left, frame.top  - ViewUtils.dp2px(getContext(), 1) / 2, frame.right, frame.top  - ViewUtils.dp2px(getContext(), 1) / 2, scanRectBoardLinePaint);

        canvas.drawLine(frame.right + ViewUtils.dp2px(getContext(), 1) / 2, frame.top , frame.right  + ViewUtils.dp2px(getContext(), 1) / 2, frame.bottom, scanRectBoardLinePaint);
        canvas.drawLine(frame.left, frame.bottom +  ViewUtils.dp2px(getContext(), 1) / 2, frame.right, frame.bottom + ViewUtils.dp2px(getContext(), 1) / 2, scanRectBoardLinePaint);

        //绘制二维码矩形四边的短边
        canvas.drawRect(frame.left - ViewUtils.dp2px(getContext(), 4), frame.top - ViewUtils.dp2px(getContext(), 4), frame.left  , frame.top + ViewUtils.dp2px(getContext(), 30),  scanRectAngleLinePaint);
        // Each corner is drawn as two 4dp-thick bars running 30dp along the two edges, placed
        // outside the frame. The first bar of each corner also covers the 4dp corner square.
        canvas.drawRect(frame.left, frame.top - ViewUtils.dp2px(getContext(), 4), frame.left  + ViewUtils.dp2px(getContext(), 30), frame.top,  scanRectAngleLinePaint);

        canvas.drawRect(frame.right - ViewUtils.dp2px(getContext(), 30) , frame.top - ViewUtils.dp2px(getContext(), 4), frame.right, frame.top,  scanRectAngleLinePaint);
        canvas.drawRect(frame.right, frame.top - ViewUtils.dp2px(getContext(), 4), frame.right  + ViewUtils.dp2px(getContext(), 4), frame.top + ViewUtils.dp2px(getContext(), 30),  scanRectAngleLinePaint);

        canvas.drawRect(frame.left - ViewUtils.dp2px(getContext(), 4), frame.bottom - ViewUtils.dp2px(getContext(), 30), frame.left  , frame.bottom + ViewUtils.dp2px(getContext(), 4),  scanRectAngleLinePaint);
        canvas.drawRect(frame.left, frame.bottom, frame.left  + ViewUtils.dp2px(getContext(), 30), frame.bottom + ViewUtils.dp2px(getContext(), 4),  scanRectAngleLinePaint);

        canvas.drawRect(frame.right - ViewUtils.dp2px(getContext(), 30) , frame.bottom, frame.right, frame.bottom + ViewUtils.dp2px(getContext(), 4),  scanRectAngleLinePaint);
        canvas.drawRect(frame.right, frame.bottom - ViewUtils.dp2px(getContext(), 30), frame.right  + ViewUtils.dp2px(getContext(), 4), frame.bottom + ViewUtils.dp2px(getContext(), 4),  scanRectAngleLinePaint);

        // Once a result bitmap is set, it covers the frame at partial alpha and no further redraw
        // is scheduled here, so the sweep stops.
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // When the 4dp bar would run past the frame bottom, the line jumps back to the top and
            // this pass draws neither line nor trail. The next redraw comes after 500 ms instead
            // of 10 ms, leaving a visible pause between sweeps.
            if (scanLineY + ViewUtils.dp2px(getContext(), 4) > frame.bottom) {
                scanLineY = frame.top;
                postInvalidateDelayed(500, frame.left, frame.top, frame.right, frame.bottom);
                return;
            }

            //绘制扫描内线渐变
            LinearGradient gradient = new LinearGradient(frame.left, frame.top, frame.left, scanLineY, new int[]{Color.parseColor("#0112b7f5"), Color.parseColor("#1012b7f5"), Color.parseColor("#8012b7f5")}, new float[]{0, 0.5f, 1f}, Shader.TileMode.CLAMP);
            // The gradient ends at the current line position, so it is rebuilt every frame. Both
            // the trail and the line are inset 6dp from each side of the frame.
            gradientPaint.setShader(gradient);
            canvas.drawRect(frame.left +  ViewUtils.dp2px(getContext(), 6), frame.top, frame.right - ViewUtils.dp2px(getContext(), 6), scanLineY, gradientPaint);

            //绘制扫描线
            canvas.drawRect(frame.left +  ViewUtils.dp2px(getContext(), 6), scanLineY, frame.right - ViewUtils.dp2px(getContext(), 6), scanLineY + ViewUtils.dp2px(getContext(), 4), scanRectAngleLinePaint);

            // Request another update at the animation interval, but only repaint the framing rect,
            // not the entire viewfinder mask.
            postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
            // The step is applied after scheduling the redraw; that is safe because the
            // invalidation runs later, so the next frame sees the advanced position.
            scanLineY += ViewUtils.dp2px(getContext(), 3);
        }
    }

}
