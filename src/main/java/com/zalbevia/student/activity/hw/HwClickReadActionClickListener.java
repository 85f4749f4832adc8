/*
 * Holds the activity it was built with and forwards each click to openContent; which screen opens,
 * and at which question, is decided in the activity.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * The practice action in the title bar (mode 2): opens the content screen at the current question.
 */
class HwClickReadActionClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadActionClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openContent();
    }
}
