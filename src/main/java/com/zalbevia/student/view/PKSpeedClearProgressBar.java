/*
 * Draws a time-bar image cropped from the left to the current progress fraction. On first draw the
 * resource is decoded, scaled to the view size and cached, and that scaled copy keeps the size
 * from the first draw. Each draw cuts a strip from the left edge whose width is progress times the
 * cached width. Progress 1 shows the whole bar and 0.5 shows the left half.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevia.student.R;

public class PKSpeedClearProgressBar extends View {

    private float progress = 1;

    private Bitmap bitmap;

    public PKSpeedClearProgressBar(Context context) {
        this(context, null);
    }

    public PKSpeedClearProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKSpeedClearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBitmap()==null)
            return;
        canvas.drawBitmap(getBitmap(),0,0,null);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private Bitmap getBitmap(){
        if (bitmap==null){
            bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.img_battletimebar_3);
            bitmap=Bitmap.createScaledBitmap(bitmap,getWidth(),getHeight(),false);
        }
        // A strip narrower than one pixel yields null; for example width 300 with progress 0.002
        // gives 0, and onDraw then draws nothing.
        if ((int)(bitmap.getWidth()*progress)==0 || bitmap==null){
            return null;
        }
        return Bitmap.createBitmap(bitmap,0,0,(int)(bitmap.getWidth()*progress),bitmap.getHeight());
    }

}
