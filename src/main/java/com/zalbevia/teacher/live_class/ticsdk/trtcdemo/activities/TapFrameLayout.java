/*
 * Frame layout that reports taps to an OnTapListener while still passing every touch on to its
 * children. It watches the raw gesture in dispatchTouchEvent: a gesture counts as a tap if it
 * never strays beyond the system touch slop from the down point and lifts within MAX_INTERVAL_TIME
 * milliseconds.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TapFrameLayout extends FrameLayout {
    private float dx,dy;
    private boolean isTap;
    private static long MAX_INTERVAL_TIME = 300;
    private long downTime;
    private OnTapListener onTapListener;

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public interface OnTapListener {
        void onTap();
    }

    public TapFrameLayout(Context context) {
        super(context);
    }

    public TapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = ev.getRawX();
                dy = ev.getRawY();
                downTime = SystemClock.elapsedRealtime();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTap) {
                    // Straight-line distance from the down point; once it exceeds the slop, the
                    // gesture stays a non-tap until the next down.
                    float distance = (float) Math.sqrt(Math.pow(ev.getRawX() - dx, 2.) + Math.pow(ev.getRawY() - dy, 2.));
                    if (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        isTap = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long intervalTime = SystemClock.elapsedRealtime() - downTime;
                if (null != onTapListener) {
                    // For example, a 250 ms press that moved less than the slop fires onTap, while
                    // a 350 ms press does not.
                    if (isTap && intervalTime <= MAX_INTERVAL_TIME) {
                        onTapListener.onTap();
                    }
                }
                break;
        }
        // Always delegates, so children still handle the same gesture; returning early here would
        // stop them.
        return super.dispatchTouchEvent(ev);
    }
}
