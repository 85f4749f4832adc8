/*
 * Toggles recording for the activity, whose isRecording flag is the shared state that the next,
 * previous and submit listeners check before acting. A tap while recording stops; otherwise, once
 * the microphone permission is granted, recording starts into the current question's answer path
 * and the record image shows whether it started. Stopping waits for the media manager's finish
 * callback before the screen refreshes.
 */
package com.zalbevia.student.activity.hw;

import android.view.View;

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.utils.PermissionUtils;

/**
 * The record button: the first tap records the current question (after the microphone
 * permission) into its answer file, the next tap stops and keeps it; the screen then shows the
 * question as read.
 */
class HwClickReadRecordClickListener implements View.OnClickListener {

    private final HwClickReadActivity activity;

    HwClickReadRecordClickListener(HwClickReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isRecording) {
            stop();
            return;
        }
        final Question question = activity.homeworkManager.getCurrentQuestion();
        // With no current question nothing is recorded and the permission is not even asked for.
        if (question == null) {
            return;
        }
        activity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                String path = activity.homeworkManager.getCurrentAnswerAudioRecordPath();
                // The flag takes startRecordAudio's result, so a start that fails leaves it false
                // and the next tap tries to start again instead of stopping.
                activity.isRecording = activity.mediaManager.startRecordAudio(path, null);
                activity.recordImage.setSelected(activity.isRecording);
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                activity.recordImage.setSelected(false);
            }
        });
    }

    private void stop() {
        // The flag and the image are cleared before stopRecordAudio, so the navigation buttons
        // respond at once; the refresh waits for the callback and runs whatever result it reports.
        activity.isRecording = false;
        activity.recordImage.setSelected(false);
        activity.mediaManager.stopRecordAudio(new MediaManager.RecordFinishListener() {
            @Override
            public void onRecordFinishResult(int result) {
                activity.refresh();
            }
        });
    }
}
