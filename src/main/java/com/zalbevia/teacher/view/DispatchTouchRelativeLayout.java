/*
 * A RelativeLayout that passes every touch event it receives to an optional listener before normal
 * dispatch. Other code can watch touches aimed at its children this way without consuming them.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class DispatchTouchRelativeLayout extends RelativeLayout {
    public interface TouchListener {
        void onDispatchTouchEvent(DispatchTouchRelativeLayout view, MotionEvent e);
    }

    private TouchListener touchListener;

    public DispatchTouchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchTouchRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener only observes: its return type is void, so the event always continues
            // to super.dispatchTouchEvent and the children handle it as usual.
            touchListener.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
