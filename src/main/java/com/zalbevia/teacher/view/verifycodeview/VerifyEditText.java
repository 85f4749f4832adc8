/*
 * An EditText that ignores a touch-down arriving within a second of the last accepted one and
 * keeps the caret at the end of the text.
 */
package com.zalbevia.teacher.view.verifycodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyEditText extends AppCompatEditText {
    private long lastClickTime;


    public VerifyEditText(Context context){
        this(context,null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true consumes the repeated tap, so the default touch handling does not run
            // for it.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return true;
            }
            lastClickTime = System.currentTimeMillis();
        }
        return super.onTouchEvent(event);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Pinning the caret to the end limits edits to appending or deleting the last character.
        setSelection(length());
    }
}
