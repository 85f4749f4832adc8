/*
 * Moves the activity's current question back by one and brings the pager and screen in line with
 * it, in the same order as Next: stop audio, move, set the page, refresh.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * "Previous": moves to the previous question, across pages, and shows its page.
 */
class HwClickReadPrevClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadPrevClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ignored while recording, and at the first question of the first topic there is nothing
        // earlier.
        if (activity.isRecording
                || (activity.homeworkManager.isFirstTopic() && activity.homeworkManager.isFirstQuestion())) {
            return;
        }
        activity.mediaManager.stopPlayAudio();
        activity.homeworkManager.prevQuestion();
        activity.clickReadFragment.viewPager.setCurrentItem(activity.homeworkManager.getCurTopicIndex(), true);
        activity.refresh();
    }
}
