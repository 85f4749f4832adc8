/*
 * EditText that ignores touch presses arriving within one second of the previous accepted press
 * and keeps the caret pinned at the end of its text. Because the selection is always moved back to
 * the end, text can only be added or removed there.
 */
package com.zalbevia.student.view.verifycodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyEditText extends AppCompatEditText {

    private long lastClickTime = 0l;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            long clickTime = System.currentTimeMillis();
            // Presses less than 1000 ms after the last accepted one are consumed without reaching
            // the EditText, and they do not update lastClickTime.
            if(clickTime - lastClickTime < 1000) {
                return true;
            }
            lastClickTime = clickTime;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        setSelection(length());
    }
}
