/*
 * Keeps the fragment it was built with and declines to consume any touch on the pager.
 */
package com.zalbevia.student.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the click-read pager itself: left to the pager, which pages on swipes.
 */
class ClickReadPagerTouchListener implements View.OnTouchListener {

    private final ClickReadFragment fragment;

    ClickReadPagerTouchListener(ClickReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // False on every action, down included, so this listener never keeps a gesture from the
        // pager's own handling.
        return false;
    }
}
