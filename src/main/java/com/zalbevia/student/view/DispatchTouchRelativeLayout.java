/*
 * Passes every touch event that reaches this layout to an optional listener before normal
 * dispatch, so outside code can watch touches aimed at the children.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispatchTouchRelativeLayout extends RelativeLayout {

    public DispatchTouchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener only observes: it cannot consume the event, and the return value still
        // comes from the normal dispatch.
        if (touchListener != null)
            touchListener.onDispatchTouchEvent(this, event);

        return super.dispatchTouchEvent(event);
    }

    public interface TouchListener {
        void onDispatchTouchEvent(DispatchTouchRelativeLayout v, MotionEvent event);
    }
}
