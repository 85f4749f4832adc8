/*
 * Keeps no state of its own; each click calls confirmExit on the activity it was built with, so no
 * exit rule lives here.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * The title bar's back button: leaves through the same confirmation as the back key.
 */
class HwClickReadLeftClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadLeftClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmExit();
    }
}
