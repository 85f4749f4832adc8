/*
 * A RelativeLayout that lets an outside listener decide, event by event, whether to take a touch
 * gesture away from its children. If the listener returns true, the layout intercepts; otherwise,
 * or with no listener set, the default RelativeLayout decision applies.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {
    private InterceptListener interceptListener;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent, and the
        // child that held it receives a cancel.
        if (interceptListener != null && interceptListener.onInterceptEvent(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    public interface InterceptListener {
        boolean onInterceptEvent(MotionEvent each);
    }
}
