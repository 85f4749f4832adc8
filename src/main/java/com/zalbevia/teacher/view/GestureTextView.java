/*
 * Makes a text view act as a press-and-hold control. A touch that starts while the view is enabled
 * is consumed in full. The down event turns on the pressed look and calls onTouchDown, and the
 * matching up or cancel turns it off and calls onTouchUp. The pressed flag pairs the two calls.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView used as a press-and-hold button: it reports the finger going down and coming up (or
 * the gesture being cancelled) to its GestureListener.
 */
public class GestureTextView extends AppCompatTextView {

    private GestureListener gestureListener;
    /**
     * True from a handled ACTION_DOWN to its up or cancel, so onTouchUp runs once per onTouchDown
     * and never without one.
     */
    private boolean pressed;

    public GestureTextView(Context context) {
        this(context, null);
    }

    public GestureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view gets the default handling, so its touches never reach the listener.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the gesture, which would end the hold
                    // with a cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (gestureListener != null) {
                    gestureListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    setPressed(false);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (gestureListener != null) {
                        gestureListener.onTouchUp();
                    }
                }
                return true;
            // Moves and other actions are consumed so the whole gesture stays with this view.
            default:
                return true;
        }
    }

    public interface GestureListener {
        void onTouchDown();

        void onTouchUp();
    }
}
