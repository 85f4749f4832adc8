/*
 * Defines the payload types exchanged as events, all nested in one holder class and all derived
 * from one generic base. The base keeps a single public data field of its type parameter and
 * converts itself to and from JSON through DataUtils, returning null instead of throwing when a
 * conversion fails. Most subclasses fix the parameter to Object and add only public fields set by
 * their constructors, so a receiver reads those fields directly and casts data where it is Object.
 * Many subclasses declare no body and differ from one another only by their class.
 */
package com.zalbevia.student.consts;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.listener.VideoShareListener;
import com.zalbevia.teacher.response.vo.InfoDelivery;
import com.zalbevia.student.response.ClassInfoResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.VideoView;

public class EventConsts {

    /**
     * Generic carrier whose data payload is public and mutable; every subclass here inherits it,
     * and nothing in the base checks what is stored.
     */
    public static class BaseEvent<T>{
        public T data;
        /**
         * Leaves data null; subclasses without an explicit super call reach this constructor, so
         * their data stays null until set.
         */
        public BaseEvent() {

        }

        public BaseEvent(T data) {
            this.data = data;
        }

        /**
         * Builds an event of the requested subclass from JSON through DataUtils. A null string
         * returns null before any parsing, and any exception during parsing is caught and also
         * yields null, so callers must null-check the result and cannot tell a bad string from a
         * null one. The return type is the raw base, so callers cast to the subclass they asked
         * for.
         */
        public static BaseEvent CreateFromJsonString(String jsonStr,Class<? extends  BaseEvent> clz) {
            if (jsonStr == null) {
                return null;
            }
            BaseEvent e = null;
            try {
                e = DataUtils.JsonStr2Obj(jsonStr,clz);
            } catch (Exception e1) {
            }
            return e;
        }

        public T getData() {
            return data;
        }

        /**
         * Returns this so calls can chain, but the declared type is the raw base, so a chain
         * started on a subclass needs a cast to reach the subclass fields.
         */
        public BaseEvent setData(T data) {
            this.data = data;
            return this;
        }

        /**
         * Hands the whole instance to DataUtils; a failure inside serialization is swallowed and
         * shows up only as a null return.
         */
        public String toJsonString() {
            String json = null;
            try {
                json = DataUtils.Obj2JsonStr(this);
            } catch (Exception e) {
            }
            return json;
        }



    }

    /**
     * Pairs an event name with a BaseVappResponse; neither constructor sets the inherited data, so
     * it stays null unless assigned later.
     */
    public static class RNEvent extends BaseEvent<Object> {

        public String eventName;
        public BaseVappResponse response;


        public RNEvent() {

        }
        public RNEvent(String eventName, BaseVappResponse response) {
            this.eventName=eventName;
            this.response=response;
        }



    }





    /**
     * Empty subclasses like this one carry nothing beyond the inherited data, so the class alone
     * tells one event from another.
     */
    public static class BookActiveSuccessEvent extends BaseEvent<Object> {

    }

    /**
     * Carries a question id in a public field that stays 0 when never assigned.
     */
    public static class SkipQuestionEvent extends BaseEvent<Object> {
        public int questionId;

    }


    public static class EventUpdateEvent extends BaseEvent<Object> {}

    public static class ClassroomStatusUpdateEvent extends BaseEvent<Object>{}

    /**
     * The only constructor takes the path, so this event cannot be created without one.
     */
    public static class VideoSelectFinishEvent extends BaseEvent<Object>{
        public String path;

        public VideoSelectFinishEvent(String path) {
            this.path=path;
        }
    }

    public static class StopVideoEvent extends BaseEvent<Object> {}

    public static class PKGameCountDownEvent extends BaseEvent<Object>{}


    public static class PKMatchErrorEvent extends BaseEvent<Object>{}

    public static class PKMatchSuccessEvent extends BaseEvent<Object>{}


    public static class HwPreviewFinishDialogEvent extends BaseEvent<Object> {
    }

    public static class ChangeLogRedDotEvent extends BaseEvent<Object>{
        /**
         * The boolean is autoboxed into the Object-typed data field, so a reader must cast data
         * back to Boolean.
         */
        public ChangeLogRedDotEvent(boolean redDot){this.data=redDot;}
    }

    public static class RefreshEvaluationEvent extends BaseEvent<Object> {}
    public static class ItemFragLoadFinishedEvent extends BaseEvent<Object> {}
    public static class ChildPagerChangedEvent  extends BaseEvent<Object> {}

    public static class AutoPlayCompleteEvent extends BaseEvent<Object> {}

    public static class StartAutoPlayEvent extends BaseEvent<Object> {}

    public static class ForceStopRecordEvent extends BaseEvent<Object> {}

    /**
     * Stores the Question in Object-typed data rather than a typed field, so receivers cast data
     * to Question; the no-argument form leaves data null.
     */
    public static class QuestionOperatedEvent extends BaseEvent<Object> {

        public QuestionOperatedEvent(){}
        public QuestionOperatedEvent(Question question){
            this.data=question;
        }
    }

    /**
     * Holds a raw Class reference alongside the inherited data.
     */
    public static class IntentPushEvent extends BaseEvent<Object> {

        public Class subscriberClass;
    }


    public static class RankingTimeEvent extends BaseEvent<Object>{}

    public static class AliPaySuccessEvent extends BaseEvent<Object>{}

    /**
     * The two-argument form records an error code and text; the no-argument form leaves the code
     * at 0 and the text null.
     */
    public static class PayFailEvent extends BaseEvent<Object>{
        public int errorCode;
        public String errorStr;
        public PayFailEvent(int errorCode, String errorStr) {
            this.errorCode = errorCode;
            this.errorStr = errorStr;
        }

        public PayFailEvent() {
        }
    }

    public static class PaySuccessEvent extends BaseEvent<Object>{}

    public static class GetMedalEvent extends BaseEvent<Object>{}

    public static class RecordStopEvent extends BaseEvent<Object>{

    }

    /**
     * Unlike the empty stop event above, the start event carries a question id that defaults to 0.
     */
    public static class RecordStartEvent extends BaseEvent<Object>{
        public int questionId;
    }


    public static class CheckInEvent extends BaseEvent<Object>{}


    public static class  OptionSelectEvent extends BaseEvent<Object>{}

    /**
     * Keeps a direct reference to a VideoView, so the view stays reachable for as long as the
     * event object is held.
     */
    public static class VideoSeekBarEvent extends BaseEvent<Object>{
         public VideoView videoView;

        public VideoSeekBarEvent(VideoView videoView) {
            this.videoView = videoView;
        }
    }

    public static class PlayVerticalQuestionEvent extends BaseEvent<Object>{}

    public static class UpdateLrcEvent extends BaseEvent<Object>{}

    public static class PlayCurrentQuestionEvent extends BaseEvent<Object>{}

    public static class StudentRemindEvent extends BaseEvent<Object>{}

    public static class OrgAnnouncementEvent extends BaseEvent<Object>{}

    /**
     * The field name is capitalized, but it is an ordinary public instance field holding the
     * listener passed in.
     */
    public static class VideoNeedShare extends BaseEvent<Object>{
        public VideoShareListener Listener;

        public VideoNeedShare() {
        }

        public VideoNeedShare(VideoShareListener listener) {
            Listener = listener;
        }

    }

    /**
     * The three share events that follow have the same shape, a ShareInfoResponse field plus
     * inherited data, and differ only by class.
     */
    public static class ShareStarted extends BaseEvent<Object>{
        public ShareInfoResponse shareInfoResponse;

        public ShareStarted() {
        }

        public ShareStarted(ShareInfoResponse shareInfoResponse) {
            this.shareInfoResponse = shareInfoResponse;
        }

    }

    public static class ShareFail extends BaseEvent<Object>{
        public ShareInfoResponse shareInfoResponse;

        public ShareFail() {
        }

        public ShareFail(ShareInfoResponse shareInfoResponse) {
            this.shareInfoResponse = shareInfoResponse;
        }

    }

    public static class ShareSuccess extends BaseEvent<Object>{
        public ShareInfoResponse shareInfoResponse;

        public ShareSuccess() {
        }

        public ShareSuccess(ShareInfoResponse shareInfoResponse) {
            this.shareInfoResponse = shareInfoResponse;
        }

        /**
         * Prints both the share response and the inherited data, relying on their own toString
         * output.
         */
        @Override
        public String toString() {
            return "ShareSuccess{" +
                    "shareInfoResponse=" + shareInfoResponse +
                    ", data=" + data +
                    '}';
        }
    }




    /**
     * Typed to Question, yet neither constructor sets data, so the question must be supplied
     * through setData or the field. noPlayOriginSound is false unless the one-argument form passes
     * true.
     */
    public static class QuestionClicked extends BaseEvent<Question>{

        public boolean noPlayOriginSound=false;
        public QuestionClicked(){}

        public QuestionClicked(boolean noPlayOriginSound) {
            this.noPlayOriginSound = noPlayOriginSound;
        }

    }

    public static class ChangeTitle extends BaseEvent<Object>{}

    public static class EnterPageEvent extends BaseEvent<Object> {
        public String pageName;
        public EnterPageEvent(String pageName) {
            this.pageName = pageName;
        }
    }

    /**
     * The no-argument form leaves mediaType at 1; only the byte constructor changes it.
     */
    public static class MediaCompleteEvent extends BaseEvent<Object>{
        public byte mediaType = 1;
        public MediaCompleteEvent() {
        }
        public MediaCompleteEvent(byte mediaType) {
            this.mediaType = mediaType;
        }
    }

    public static class MediaInterruptEvent extends BaseEvent<Object>{}

    public static class MediaStopEvent extends BaseEvent<Object>{}

    /**
     * Subclasses that narrow T to a concrete type, like this one, let getData return that type
     * without a cast.
     */
    public static class MediaStartEvent extends  BaseEvent<Media>{}

    public static class ChooseSelectionEvent extends BaseEvent<QuestionSelection>{}

    public static class PlayBtnEvent extends BaseEvent<Object>{}

    public static class SongStopEvent extends BaseEvent<Object>{}

    public static class SongStartEvent extends BaseEvent<Object>{}

    /**
     * The lesson id is a long and has no default path: the only constructor requires it.
     */
    public static class SelfStudyLessonUpdateEvent extends BaseEvent<Object>{
        public long lessonId;
        public SelfStudyLessonUpdateEvent(long lessonId){
            this.lessonId=lessonId;
        }
    }

    /**
     * The book travels in its own field while data stays null.
     */
    public static class BookInfoUpdateEvent extends BaseEvent<Object>{
        public Book book;
        public BookInfoUpdateEvent(Book book){
            this.book=book;
        }


    }

    /**
     * studentHwId stays 0 when the no-argument constructor is used.
     */
    public static class HwUpdateEvent extends BaseEvent<Object> {
        public long studentHwId;
        public HwUpdateEvent() {
        }
        public HwUpdateEvent(long studentHwId) {
            this.studentHwId = studentHwId;
        }
    }



    public static class LogoutEvent extends BaseEvent<Object>{}

    public static class PushClickEvent extends BaseEvent<Object>{}

    public static class NewPushEvent  extends BaseEvent<Object>{}

    /**
     * These three bind T to response or delivery types, so receivers read data without casting,
     * unlike the Object-typed events above.
     */
    public static class ClassUpdateEvent extends BaseEvent<ClassInfoResponse>{}

    public static class InfoDeliveryEvent extends BaseEvent<InfoDelivery>{}

    public static class InfoUpdateEvent extends BaseEvent<StudentInfoResponse>{}



}
