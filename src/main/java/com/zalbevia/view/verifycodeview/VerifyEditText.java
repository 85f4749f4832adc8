/*
 * An EditText that ignores a press starting within 1000 ms of the last accepted one, and moves the
 * cursor back to the end of the text after any selection change.
 */
package com.zalbevia.view.verifycodeview;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerifyEditText extends AppCompatEditText {

    private long lastClickTime;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only accepted presses restart the window: presses at 0, 600 and 1100 ms accept the
            // first and third.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return true;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        setSelection(length());
    }
}
