/*
 * Keeps a reference to the activity and hands every click to playAudioForQuestion, so no playback
 * rule lives in this class.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * The play button: plays the current question's audio the way the mode and status choose.
 */
class HwClickReadPlayClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadPlayClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playAudioForQuestion();
    }
}
