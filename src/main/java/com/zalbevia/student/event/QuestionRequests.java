/*
 * Defines plain event objects for the question screens. Unlike the classes in Events, they extend
 * no base and carry no shared payload; each holds its one value in a typed field.
 */
package com.zalbevia.student.event;

import com.zalbevia.student.response.vo.EventVideo;
import com.zalbevia.student.response.vo.Question;

/**
 * Events that question screens post to each other: click-read page and question changes, and the
 * video position handed back when the full-screen video closes.
 */
public class QuestionRequests {

    /** The click-read book turned to another page. */
    public static class ClickReadPageEvent {
        private int page;

        public int getPage() {
            return page;
        }

        /**
         * Returns this so that the event can be built and posted in one expression;
         * ClickReadQuestionEvent's setter works the same way.
         */
        public ClickReadPageEvent setPage(int page) {
            this.page = page;
            return this;
        }
    }

    /** A question region on a click-read page was tapped. */
    public static class ClickReadQuestionEvent {
        private Question question;

        public Question getQuestion() {
            return question;
        }

        public ClickReadQuestionEvent setQuestion(Question question) {
            this.question = question;
            return this;
        }
    }

    /** Click-read audio started playing. */
    public static class ClickReadPlayEvent {
    }

    /** Click-read audio state changed; the mask is redrawn. */
    public static class ClickReadRefreshEvent {
    }

    /** Position and play state of a video when its full-screen view closes. */
    public static class PositionUpdateEvent {
        /**
         * Null until setEventVideo is called. That setter returns void, so it cannot be chained
         * like the click-read setters.
         */
        private EventVideo eventVideo;

        public EventVideo getEventVideo() {
            return eventVideo;
        }

        public void setEventVideo(EventVideo eventVideo) {
            this.eventVideo = eventVideo;
        }
    }
}
