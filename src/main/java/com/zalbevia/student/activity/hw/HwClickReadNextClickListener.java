/*
 * Advances the activity's current question by one and brings the pager and screen in line with it.
 * The order matters: audio stops first, homeworkManager moves, the pager is pointed at the new
 * topic index, and refresh redraws last.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * "Next": moves to the next question, across pages, and shows its page.
 */
class HwClickReadNextClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadNextClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ignored while recording, so a running recording is never switched to another question,
        // and at the last question of the last topic there is nowhere to go.
        if (activity.isRecording
                || (activity.homeworkManager.isLastTopic() && activity.homeworkManager.isLastQuestion())) {
            return;
        }
        activity.mediaManager.stopPlayAudio();
        activity.homeworkManager.nextQuestion();
        // The page listener sees the manager's topic index already equal to the new page, so it
        // keeps the question chosen here instead of moving to that page's first question.
        activity.clickReadFragment.viewPager.setCurrentItem(activity.homeworkManager.getCurTopicIndex(), true);
        activity.refresh();
    }
}
