/*
 * A RecyclerView whose touch scrolling can be switched off at runtime. While forbidScroll is true,
 * onTouchEvent returns false without reaching RecyclerView's own handling, so drags do not scroll
 * it.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableRecyclerView extends RecyclerView {

    /**
     * Defaults to false, so the view scrolls normally until told otherwise.
     */
    private boolean forbidScroll;

    public ScrollableRecyclerView(Context context) {
        super(context);
    }

    public ScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isForbidScroll() {
        return forbidScroll;
    }

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(forbidScroll) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
