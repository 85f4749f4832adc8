/*
 * Lets a caller turn off touch handling of a RecyclerView through setForbidScroll. The flag starts
 * false, so the list behaves normally until it is set.
 */
package com.zalbevia.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableRecyclerView extends RecyclerView {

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

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
    }

    /**
     * 拦截touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While forbidden, the event is reported as not consumed and never reaches RecyclerView's
        // own drag handling.
        return forbidScroll ? false : super.onTouchEvent(ev);
    }
}
