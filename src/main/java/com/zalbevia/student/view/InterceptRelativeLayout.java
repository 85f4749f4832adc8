/*
 * A RelativeLayout that, while needIntercept is set, takes the ACTION_UP of every gesture passing
 * through it. Children still get the down and move events but not the release that would finish a
 * click; with the flag off it behaves like a plain RelativeLayout.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

    boolean needIntercept = false;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isNeedIntercept() {
        return needIntercept;
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!needIntercept || ev.getAction() != MotionEvent.ACTION_UP) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true takes over the gesture, and the child that was handling it receives
        // ACTION_CANCEL instead of the up.
        return true;
    }
}
