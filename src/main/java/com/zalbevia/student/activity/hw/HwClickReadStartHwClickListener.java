/*
 * A single delegating click that calls openContent on the activity it was built with, the same
 * call the action and evaluation buttons make.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * "Start homework / practice" of an auto-evaluated click-read: answering happens on the content
 * screen, opened at the current question.
 */
class HwClickReadStartHwClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadStartHwClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openContent();
    }
}
