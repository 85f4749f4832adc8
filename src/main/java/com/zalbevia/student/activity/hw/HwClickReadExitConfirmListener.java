/*
 * Stops playback before finish is called, so ending the audio is done by this screen itself rather
 * than left to whatever runs after it closes.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * Confirmed leaving of an unfinished homework: stops the audio and closes the screen.
 */
class HwClickReadExitConfirmListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadExitConfirmListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mediaManager.stopPlayAudio();
        activity.finish();
    }
}
