/*
 * Holds request events that carry a video view from the video screen to the evaluation screens.
 * The one nested event is a mutable carrier filled through its setters.
 */
package com.zalbevia.student.event;

import com.zalbevia.view.VideoView;

/**
 * Requests posted by the video screen to the evaluation screens.
 */
public class EvaluationRequests {

    /**
     * Saves the fill-in video of the given view; with submit set the work is also submitted.
     */
    public static class SaveFillInVideoEvent {
        private VideoView videoView;
        /**
         * False by default, so an event built without setSubmit only saves.
         */
        private boolean submit;

        public VideoView getVideoView() {
            return videoView;
        }

        public void setVideoView(VideoView videoView) {
            this.videoView = videoView;
        }

        public boolean isSubmit() {
            return submit;
        }

        public void setSubmit(boolean submit) {
            this.submit = submit;
        }
    }
}
