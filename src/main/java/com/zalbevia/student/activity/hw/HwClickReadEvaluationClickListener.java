/*
 * Keeps only a reference to the activity, and each click calls openContent, the same call the
 * start and action listeners make, so all three open the same screen.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * "View evaluation" of a submitted auto-evaluated homework: opens the content screen, which shows
 * the scores, at the current question.
 */
class HwClickReadEvaluationClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadEvaluationClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openContent();
    }
}
