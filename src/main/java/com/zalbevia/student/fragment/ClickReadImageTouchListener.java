/*
 * Turns raw touches on a page image into question taps. The adapter looks up the question under
 * the finger on down and again on up, and only a match is passed to the fragment's page listener.
 */
package com.zalbevia.student.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.zalbevia.student.response.vo.Question;

/**
 * Touches on a click-read page image: a tap that starts and ends on the same click region hands
 * its question to the screen.
 */
class ClickReadImageTouchListener implements View.OnTouchListener {

    private final ClickReadFragment.ReadPagerAdapter adapter;
    private final ClickReadFragment fragment;
    /**
     * Question hit at ACTION_DOWN; it is null when the down landed outside every region, and then
     * the following up selects nothing.
     */
    private Question downQuestion;

    ClickReadImageTouchListener(ClickReadFragment.ReadPagerAdapter adapter, ClickReadFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downQuestion = adapter.findTouchedQuestion(v, event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Question question = adapter.findTouchedQuestion(v, event);
            // Compared by reference, so the same Question object must be found at both ends. A
            // drag from one region into another selects nothing.
            if (question != null && question == downQuestion && fragment.pageListener != null) {
                fragment.pageListener.onImageClicked(question);
            }
            downQuestion = null;
        }
        // Consumes every action, moves included, so this view keeps getting the rest of the
        // gesture.
        return true;
    }
}
