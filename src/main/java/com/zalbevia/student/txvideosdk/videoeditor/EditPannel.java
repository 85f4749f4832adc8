/*
 * Builds its own views in code: a row of ten equal-width frame thumbnails, with a transparent
 * CutRangeView stacked over it in a FrameLayout. The outer class owns the video duration and the
 * kept segment in ms. CutRangeView owns the range as fractions of the strip width, and on every
 * finger lift it writes that range back through onRangeChanged and reports it to the cut listener.
 * setMediaFileInfo has to come first, because the range view refuses touches until a duration is
 * known.
 */
package com.zalbevia.student.txvideosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * Editing panel under the video editor's preview: a strip of the video's sampled frames with a
 * cut range on top. Dragging either edge of the range changes the segment to keep; the segment is
 * read in ms with getSegmentFrom / getSegmentTo.
 */
public class EditPannel extends LinearLayout {

    /**
     * Each thumbnail gets weight 1 of the strip's width, so the ten cells split it evenly;
     * addBitmap's valid indexes follow from this count.
     */
    private static final int THUMB_COUNT = 10;

    private LinearLayout mThumbContainer;
    private CutRangeView mCutRangeView;

    private Edit.OnCutChangeListener mCutChangeListener;
    private Edit.OnFilterChangeListener mFilterChangeListener;
    private Edit.OnSpeedChangeListener mSpeedChangeListener;

    // Video duration and the kept segment, in ms
    private long mDuration;
    private int mSegmentFrom;
    private int mSegmentTo;

    public EditPannel(Context context) {
        this(context, null);
    }

    public EditPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 56 dp converted to pixels, for example 168 px at density 3.
        int stripHeight = (int) (56 * getResources().getDisplayMetrics().density);

        FrameLayout stripLayout = new FrameLayout(context);
        mThumbContainer = new LinearLayout(context);
        mThumbContainer.setOrientation(HORIZONTAL);
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mThumbContainer.addView(thumb, new LinearLayout.LayoutParams(0, stripHeight, 1));
        }
        // Both children share the strip's height, so the range view lies exactly over the
        // thumbnails and its fractions line up with frame positions.
        stripLayout.addView(mThumbContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, stripHeight));
        mCutRangeView = new CutRangeView(context);
        stripLayout.addView(mCutRangeView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, stripHeight));
        addView(stripLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, stripHeight));
    }

    public void setCutChangeListener(Edit.OnCutChangeListener listener) {
        mCutChangeListener = listener;
    }

    public void setFilterChangeListener(Edit.OnFilterChangeListener listener) {
        mFilterChangeListener = listener;
    }

    public void setSpeedChangeListener(Edit.OnSpeedChangeListener listener) {
        mSpeedChangeListener = listener;
    }

    /**
     * A new video: the kept segment becomes the whole video.
     */
    public void setMediaFileInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // A later call discards any cut made earlier.
        mDuration = videoInfo.duration;
        mSegmentFrom = 0;
        mSegmentTo = (int) mDuration;
        // The range view is reset to the full width too, so both views agree on the segment.
        mCutRangeView.setRange(0f, 1f);
    }

    /**
     * Shows the index-th sampled frame (0 to 9) in the strip.
     */
    public void addBitmap(int index, Bitmap bitmap) {
        // Indexes outside the strip are ignored, so extra frames are dropped instead of throwing.
        if (index < 0 || index >= mThumbContainer.getChildCount()) {
            return;
        }
        ((ImageView) mThumbContainer.getChildAt(index)).setImageBitmap(bitmap);
    }

    public int getSegmentFrom() {
        return mSegmentFrom;
    }

    public int getSegmentTo() {
        return mSegmentTo;
    }

    private void onRangeChanged(float left, float right) {
        // Fractions map linearly onto time: with a 20000 ms video, edges at 0.25 and 0.75 give
        // 5000 to 15000 ms, with any fraction of a ms truncated.
        mSegmentFrom = (int) (mDuration * left);
        mSegmentTo = (int) (mDuration * right);
    }

    /**
     * The cut range over the strip: the kept part is framed, the rest dimmed. A touch grabs the
     * nearer edge; the edges stay at least 1/20 of the width apart.
     */
    private class CutRangeView extends View {

        /**
         * With a 20000 ms video this keeps at least 1000 ms in the segment.
         */
        private static final float MIN_GAP = 0.05f;

        private final Paint mDimPaint = new Paint();
        private final Paint mFramePaint = new Paint();
        private float mLeft = 0f;
        private float mRight = 1f;
        // 0 none, 1 left edge, 2 right edge
        private int mDragging;

        CutRangeView(Context context) {
            super(context);
            // Black at alpha 140 of 255 darkens the trimmed-off frames while leaving them visible.
            mDimPaint.setColor(Color.argb(140, 0, 0, 0));
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        }

        void setRange(float left, float right) {
            mLeft = left;
            mRight = right;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float height = getHeight();
            // Both sides outside the range are dimmed and the kept part gets a white outline; the
            // stroke is centred on the rectangle's edges, so half of it falls outside.
            canvas.drawRect(0, 0, width * mLeft, height, mDimPaint);
            canvas.drawRect(width * mRight, 0, width, height, mDimPaint);
            canvas.drawRect(width * mLeft, 0, width * mRight, height, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no video loaded, or before layout, touches are refused, so no gesture starts
            // and no listener fires.
            if (mDuration <= 0 || getWidth() == 0) {
                return false;
            }
            // The touch is clamped to 0..1 of the width, so dragging past either end pins the edge
            // there.
            float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Ties go to the left edge: with the range at 0.2 to 0.8, a touch at 0.5 grabs
                    // the left edge and one at 0.6 grabs the right.
                    mDragging = Math.abs(x - mLeft) <= Math.abs(x - mRight) ? 1 : 2;
                    if (mCutChangeListener != null) {
                        mCutChangeListener.onCutChangeKeyDown();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mDragging == 1) {
                        // The left edge may not pass mRight - MIN_GAP; with the right edge at 0.5
                        // it stops at 0.45.
                        mLeft = Math.min(x, mRight - MIN_GAP);
                    } else if (mDragging == 2) {
                        mRight = Math.max(x, mLeft + MIN_GAP);
                    }
                    // Only the drawing changes while the finger moves; the segment fields and the
                    // listener wait for the lift.
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = 0;
                    // UP and CANCEL both commit, so an interrupted drag still keeps the range it
                    // had reached.
                    onRangeChanged(mLeft, mRight);
                    if (mCutChangeListener != null) {
                        // The listener gets the ms values just computed, the same numbers
                        // getSegmentFrom and getSegmentTo return.
                        mCutChangeListener.onCutChangeKeyUp(mSegmentFrom, mSegmentTo);
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
