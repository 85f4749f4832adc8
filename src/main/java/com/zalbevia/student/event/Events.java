/*
 * Defines the event classes of the lesson, media and profile screens. Marker subclasses carry no
 * fields, so only their class tells handlers what happened. Subclasses with a typed value also
 * write it into the shared data payload, so a handler reading getData and one reading the typed
 * getter see the same value. That holds only while the value is changed through the setters.
 */
package com.zalbevia.student.event;

import com.zalbevia.teacher.response.vo.InfoDelivery;
import com.zalbevia.student.response.StudentInfoResponse;

/**
 * Event types posted on the app's event bus by the lesson, media and profile screens. Every event
 * extends BaseEvent, which carries an optional data payload.
 */
public class Events {

    /**
     * Root of every event here; data is protected so that subclasses can store their typed value
     * in it directly.
     */
    public static class BaseEvent {
        protected Object data;

        public BaseEvent() {
        }

        public BaseEvent(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        /**
         * Returns this so that the payload can be set in the same expression that builds or posts
         * the event. The declared return type is BaseEvent, so a chained call loses the subclass
         * type.
         */
        public BaseEvent setData(Object data) {
            this.data = data;
            return this;
        }
    }

    /**
     * Profile fields filled in on another screen; the delivery holds the entered values.
     */
    public static class ProfileEvent extends BaseEvent {
        public ProfileEvent() {
        }

        public ProfileEvent(InfoDelivery delivery) {
            super(delivery);
        }

        /**
         * Casts data, so it throws ClassCastException when setData stored anything other than an
         * InfoDelivery; null data gives null.
         */
        public InfoDelivery getDelivery() {
            return (InfoDelivery) data;
        }

        public void setDelivery(InfoDelivery delivery) {
            this.data = delivery;
        }
    }

    /**
     * The student profile changed; a null profile means it could not be loaded.
     */
    public static class ProfileUpdateEvent extends BaseEvent {
        public ProfileUpdateEvent() {
        }

        public ProfileUpdateEvent(StudentInfoResponse profile) {
            super(profile);
        }

        /**
         * Casts in the same way, so data must be a StudentInfoResponse or null.
         */
        public StudentInfoResponse getProfile() {
            return (StudentInfoResponse) data;
        }

        public void setProfile(StudentInfoResponse profile) {
            this.data = profile;
        }
    }

    /** Asks the profile screen to load the profile again. */
    public static class ProfileRefreshEvent extends BaseEvent {
    }

    /**
     * Marker events from here to NoticeUpdateEvent and RefreshEvent carry no fields of their own,
     * and their data stays null unless setData is called.
     */
    public static class ProfileReloadEvent extends BaseEvent {
    }

    public static class ClassUpdateEvent extends BaseEvent {
    }

    public static class HomeworkUpdateEvent extends BaseEvent {
    }

    public static class LiveUpdateEvent extends BaseEvent {
    }

    public static class NoticeRefreshEvent extends BaseEvent {
    }

    public static class NoticeUpdateEvent extends BaseEvent {
    }

    public static class RefreshEvent extends BaseEvent {
    }

    /** Shows or hides the change-log red dot. */
    public static class ChangeLogRedDotEvent extends BaseEvent {
        public boolean visible;

        public ChangeLogRedDotEvent(boolean visible) {
            // The boolean is boxed to a Boolean for data, so the public field and getData agree at
            // construction; assigning the field later does not update data.
            super(visible);
            this.visible = visible;
        }
    }

    /** Title of the school (or the app name) shown in the home header. */
    public static class SchoolInfoEvent extends BaseEvent {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            // Kept in step with title, so handlers reading getData get the same String.
            this.data = title;
        }
    }

    /** 0: the student belongs to an organization, 1: no organization. */
    public static class ClassLevelEvent extends BaseEvent {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
            // Stored in data as a boxed Integer that matches the type field.
            this.data = type;
        }
    }

    /** The question that is now current; the question is the data. */
    public static class QuestionLoadedEvent extends BaseEvent {
        public QuestionLoadedEvent() {
        }

        public QuestionLoadedEvent(Object question) {
            super(question);
        }
    }

    public static class QuestionClearedEvent extends BaseEvent {
    }

    /** A media started playing; the media is the data. */
    public static class MediaEvent extends BaseEvent {
        /**
         * Public, so code that assigns it directly bypasses setMedia and leaves data as it was;
         * setMedia keeps both the same.
         */
        public Object media;

        public Object getMedia() {
            return media;
        }

        public void setMedia(Object media) {
            this.media = media;
            this.data = media;
        }
    }

    /** The current lesson media stopped or was paused. */
    public static class LessonStopEvent extends BaseEvent {
    }

    public static class PauseVideoEvent extends BaseEvent {
    }

    /** The user moved the video seek bar to position (ms). */
    public static class SeekEvent extends BaseEvent {
        private long position;

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
            // Boxed to a Long in data; ProgressEvent below stores its position the same way.
            this.data = position;
        }
    }

    /** Playback position (ms) of the playing video. */
    public static class ProgressEvent extends BaseEvent {
        private long position;

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
            this.data = position;
        }
    }

    /** Player state change; state 2 means the playback reached its end. */
    public static class PlayerStateEvent extends BaseEvent {
        public byte state;

        public PlayerStateEvent(byte state) {
            // Boxed to a Byte for data, so getData returns a Byte. Comparing it with equals
            // against an Integer such as 2 is always false, so checks should use getState.
            super(state);
            this.state = state;
        }

        public byte getState() {
            return state;
        }
    }
}
