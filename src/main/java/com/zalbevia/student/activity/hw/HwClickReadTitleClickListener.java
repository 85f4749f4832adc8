/*
 * Stops any playing audio, then opens HwPreviewActivity with the homework and student homework
 * from homeworkManager, the same screen submit reaches, but here without the homework check.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

/**
 * The title of an unfinished homework: opens the preview of all its questions.
 */
class HwClickReadTitleClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadTitleClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mediaManager.stopPlayAudio();
        HwPreviewActivity.Start(activity, activity.homeworkManager.getStudentHomework(), activity.homeworkManager.getHomework());
    }
}
