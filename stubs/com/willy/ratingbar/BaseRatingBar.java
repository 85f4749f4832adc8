// Stand-in for SimpleRatingBar (com.willy.ratingbar.BaseRatingBar): a row of stars showing a rating in steps;
// taps (when clickable) or drags (when scrollable) set the rating, and every change is reported.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    private int mNumStars = 5;
    private float mStepSize = 1f;
    private float mRating;
    private boolean mIsScrollable = true;
    private OnRatingChangeListener mOnRatingChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to View, so the library's srb_ XML attributes (such as srb_numStars,
     * srb_rating and srb_stepSize) have no effect in this stub; those values can only be set in
     * code.
     */
    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setNumStars(int numStars) {
        if (numStars <= 0) {
            return;
        }
        mNumStars = numStars;
        mRating = Math.min(mRating, numStars);
        requestLayout();
        invalidate();
    }

    public void setStepSize(float stepSize) {
        if (stepSize > 0) {
            mStepSize = stepSize;
        }
    }

    public void setScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
    }

    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(rating, mNumStars));
        if (mOnRatingChangeListener != null) {
            mOnRatingChangeListener.onRatingChange(this, mRating);
        }
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    private float ratingAt(float x) {
        float starWidth = getWidth() / (float) mNumStars;
        float raw = starWidth <= 0 ? 0 : x / starWidth;
        float stepped = (float) Math.ceil(raw / mStepSize) * mStepSize;
        return Math.max(mStepSize, Math.min(stepped, mNumStars));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || (!isClickable() && !mIsScrollable)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsScrollable) {
                    setRating(ratingAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isClickable() || mIsScrollable) {
                    setRating(ratingAt(event.getX()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * mNumStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Stars are drawn here as plain grey paths, with an orange copy clipped to the filled
     * fraction, whereas the library draws empty and filled star drawables that can be replaced.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mNumStars;
        float size = Math.min(starWidth, getHeight() - getPaddingTop() - getPaddingBottom());
        float cy = getHeight() / 2f;
        for (int i = 0; i < mNumStars; i++) {
            float cx = getPaddingLeft() + starWidth * i + starWidth / 2;
            buildStar(cx, cy, size / 2);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(cx - size / 2, 0, cx - size / 2 + size * fill, getHeight());
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStar, mPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        mStar.reset();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (k == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
