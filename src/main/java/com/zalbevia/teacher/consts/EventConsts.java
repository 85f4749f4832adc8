/*
 * Defines the event types that the teacher screens pass between each other. Each nested class
 * extends the generic BaseEvent, which holds an optional payload in data and can turn itself into
 * JSON and back through DataUtils. Most subclasses carry nothing and signal by their class alone.
 * The others either add their own public fields or fix the payload type through the generic
 * parameter.
 */
package com.zalbevia.teacher.consts;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.listener.VideoShareListener;
import com.zalbevia.teacher.manager.vo.BookSelectResult;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.publish_event.Introduction;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.weiKeContent.WeiKeContentData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventConsts {
    /**
     * Base of every event below. The payload field is public and mutable, so a receiver can read
     * or replace data directly as well as through the accessors.
     */
    public static class BaseEvent<T> {
        public T data;
        public BaseEvent() {
        }

        public BaseEvent(T data) {
            this.data = data;
        }
        public T getData() {
            return data;
        }

        /**
         * Returns the raw BaseEvent rather than the subclass, so a chained call loses the subclass
         * type and needs a cast before subclass fields are reachable.
         */
        public BaseEvent setData(T data) {
            this.data = data;
            return this;
        }
        /**
         * Swallows every exception from serialisation, so a null result means conversion failed
         * and callers must check for null before using the string.
         */
        public String toJsonString(){
            String res = null;
            try {
                res = DataUtils.Obj2JsonStr(this);
            }catch (Exception e){
                return null;
            }
            return res;
        }

        /**
         * cls decides the concrete class handed to DataUtils, so the result is an instance of that
         * subclass. A null string and a parse exception both give null, so the caller cannot tell
         * the two failures apart.
         */
        public static BaseEvent CreateFromJsonString(String jsonString, Class<? extends BaseEvent> cls){
            if(jsonString == null)
                return null;
            BaseEvent b = null;
            try{
                b = DataUtils.JsonStr2Obj(jsonString,cls);
            }catch (Exception e){
                return null;
            }
            return b;
        }
    }
    public static class BookSeriesAddEvent extends BaseEvent<Object>{}

    /**
     * Carries the affected ids in its own field rather than in data. There is no no-argument
     * constructor, so every instance is created with a list, though that list may still be null.
     */
    public static class BookDeleteEvent extends BaseEvent<Object>{
        public List<Integer> bookIds;
        public BookDeleteEvent(List<Integer> bookIds) {
            this.bookIds = bookIds;
        }
    }
    /**
     * Same shape as BookDeleteEvent; the two are told apart only by their class.
     */
    public static class BookAddEvent extends BaseEvent<Object>{
        public List<Integer> bookIds;
        public BookAddEvent(List<Integer> bookIds) {
            this.bookIds = bookIds;
        }
    }
    public static class StudentAddEditEvent extends BaseEvent<Object> {}

    public static class ClazzSortEvent extends BaseEvent<Object> {
    }
    public static class CourseBindEvent extends BaseEvent<Object> {
    }

    // 分享结果
    public static class WXShareResultEvent extends BaseEvent<Object> {
        public ShareInfoResponse shareInfoResponse;
        public int resultCode;
        public String errStr;

        public WXShareResultEvent() {
        }

        /**
         * Sets all three fields together. The empty constructor leaves resultCode at 0 and both
         * references null, so resultCode alone cannot distinguish an empty event from a result
         * whose code is 0.
         */
        public WXShareResultEvent(ShareInfoResponse shareInfoResponse, int resultCode, String errStr) {
            this.shareInfoResponse = shareInfoResponse;
            this.resultCode = resultCode;
            this.errStr = errStr;
        }
    }

    // 开始分享
    public static class WXShareStartEvent extends BaseEvent<Object> {
        public ShareInfoResponse shareInfoResponse;

        public WXShareStartEvent() {
        }

        public WXShareStartEvent(ShareInfoResponse shareInfoResponse) {
            this.shareInfoResponse = shareInfoResponse;
        }
    }

    /**
     * 需要分享
     * 视频分享的回调事件
     */
    public static class VideoNeedShare extends BaseEvent<Object> {
        /**
         * Lets the receiver reach the sender's listener; it stays null when the no-argument
         * constructor is used.
         */
        public VideoShareListener Listener;

        public VideoNeedShare() {
        }

        public VideoNeedShare(VideoShareListener listener) {
            Listener = listener;
        }
    }

    /**
     * 由其他页面跳转到课程设置时
     */
    public static class CourseManageTimeSettingEvent extends BaseEvent<Object> {
    }

    public static class TeacherAddUpdateEvent extends BaseEvent<Object> {
    }

    public static class AddMicroLessonEvent extends BaseEvent<Object> {
        public List<WeiKeContentData> weiKeContentDataList;
    }

    public static class LessonAddSuccessEvent extends BaseEvent<Object> {
    }

    public static class BookUpdateEvent extends BaseEvent<Object> {
        public Book book;
    }


    //首页更新
    public static class ClassroomStatusUpdateEvent extends BaseEvent<Object> {
    }

    public static class StudentChooseFinishedEvent extends BaseEvent<Object> { //学生选择完成
        /**
         * Maps Integer keys to lists of chosen students; it is null until a sender assigns it,
         * because no constructor sets it.
         */
        public ConcurrentHashMap<Integer, ArrayList<Student>> selectedStudentMap;
    }
    public static class ItemFragLoadFinishedEvent extends BaseEvent<Object>{

    }
    public static class ChildPagerChangedEvent extends BaseEvent<Object> {
    }

    public static class QuestionOperatedEvent extends BaseEvent<Object> { // 通知UI更新
        public QuestionOperatedEvent() {
        }

        /**
         * The question goes into the inherited data field, which is typed Object here, so
         * receivers must cast it back to Question. The empty constructor leaves data null.
         */
        public QuestionOperatedEvent(Question q) {
            this.data = q;
        }
    }

    public static class PlayBtnEvent extends BaseEvent<Object> { //播放按钮点击
    }

    public static class SongStopEvent extends BaseEvent<Object> { //歌词停止播放
    }

    public static class SongStartEvent extends BaseEvent<Object> { // 歌词开始播放
    }
    public static class DefaultLiveCoverSelectEvent extends BaseEvent<Object> { // 默认直播封面选择
    }
    public static class RecordLiveUpdateEvent extends BaseEvent<Object> { // 录制回看回调
    }
    public static class CloseLiveSuccessEvent extends BaseEvent<Object> { // 关闭直播刷新
    }

    public static class VideoCutOrChooseSuccessEvent extends BaseEvent<Object> {
        public String videoPath; // 视频路径

        public VideoCutOrChooseSuccessEvent(String videoPath) {
            this.videoPath = videoPath;
        }
    }
    public static class AnnounceDeleteEvent extends BaseEvent<Object> {

    }
    /**
     * Unlike most events, the payload type is fixed to Book, so getData returns a Book without a
     * cast.
     */
    public static class SelectBookEvent extends BaseEvent<Book> {
        public SelectBookEvent(Book book) {
            super(book);
        }
    }
    public static class AnnounceUpdateEvent extends BaseEvent<Object> {

    }
    public static class BookSelectedEventV2 extends BaseEvent<Object> {
    }

    /**
     * The payload is typed BookSelectResult, but no constructor takes it, so it is set through
     * setData or the public field.
     */
    public static class BookSelectedEvent extends BaseEvent<BookSelectResult> {
    }

    public static class BackEvent extends BaseEvent<Object> { //返回键事件
    }

    public static class RankingTimeEvent extends BaseEvent<Object> {
    }

    // 班级作业
    public static class HwSelectedEvent extends BaseEvent<Homework> {

    }

    public static class RecordStopEvent extends BaseEvent<Object> { //停止录制事件
    }

    public static class RecordStartEvent extends BaseEvent<Object> { //开始录制事件
    }

    public static class OptionSelectEvent extends BaseEvent<Object> { //题目选择事件
    }

    public static class PlayCurrentQuestionEvent extends BaseEvent<Object> { //题目切换事件
    }

    public static class DeleteClassHwEvent extends BaseEvent<Object> { // 删除作业回调
    }

    public static class UpdateLrcEvent extends BaseEvent<Object> { //更新歌词进度事件
    }

    public static class UpdatePlayPositionEvent extends BaseEvent<Object> { //更新歌曲进度事件
    }

    public static class VideoSeekBarEvent extends BaseEvent<Object> {
    }

    public static class checkSelectTopicEvent extends BaseEvent<Object> {
    }

    // 布置作业 跨页面更改作业设置
    public static class UpdateHwSettingEvent extends BaseEvent<Object> {
    }

    // 更新分数
    public static class ScoreUpdateEvent extends BaseEvent<Question> {
    }

    // 答题卡单个题目点击事件
    public static class QuestionClicked extends BaseEvent<Question> {

    }

    // 完成班级修改
    public static class UpdateClassInfoResponseEvent extends BaseEvent<Object> {
    }

    // 班级界面-->负责重新获取班级列表
    public static class DeleteClassEvent extends BaseEvent<Object> {
    }

    // 班级界面-->负责重新获取班级学生
    public static class UpdateClassStudent extends BaseEvent<Object> {
        /**
         * Boxed, so it is null after the no-argument constructor; receivers must handle that case.
         */
        public Integer clazzId;

        public UpdateClassStudent() {
        }

        public UpdateClassStudent(Integer clazzId) {
            this.clazzId = clazzId;
        }
    }

    // 班级界面-->负责更新班级列表中具体的班级item
    public static class UpdateClassInfo extends BaseEvent<Clazz> {
    }

    // 创建班级，用于刷新班级列表
    public static class CreateClassEvent extends BaseEvent<Object> {
    }

    public static class MediaCompletionEvent extends BaseEvent<Object> { //mediaPlayer播放结束事件
    }

    public static class MediaStopEvent extends BaseEvent<Object> { //mediaPlayer停止播放事件
    }

    public static class MediaStartEvent extends BaseEvent<Object> { //mediaPlayer开始播放事件
    }

    public static class EventIntroductionUpdate extends BaseEvent<Object> { //更新活动
        public Introduction introduction;

        /**
         * Parses the JSON string during construction. Unlike CreateFromJsonString there is no
         * try/catch here, so any exception from DataUtils escapes the constructor and no event is
         * created.
         */
        public EventIntroductionUpdate(String dataString) {
            this.introduction = DataUtils.JsonStr2Obj(dataString, Introduction.class);
        }
    }

    public static class FilterUpdateEvent extends BaseEvent<Object> {
        /**
         * Boxed Integer, so a null selection can be passed through unchanged.
         */
        public Integer filterSelected;

        public FilterUpdateEvent(Integer filterSelected) {
            this.filterSelected = filterSelected;
        }
    }




    // 作业更新
    public static class HwUpdateEvent extends BaseEvent<Object> {
        public Integer classHomeworkId;

        public HwUpdateEvent() {
        }

        /**
         * Passing a bare null literal is a compile error because both the Integer and the Long
         * overloads match it; callers must cast null to one of the two types.
         */
        public HwUpdateEvent(Integer classHomeworkId) {
            this.classHomeworkId = classHomeworkId;
        }

        public HwUpdateEvent(Long classHomeworkId) {
            // Narrows to int. A null Long stays null and values within int range are kept, but
            // larger ones wrap: for example, 2147483648L becomes -2147483648.
            this.classHomeworkId = classHomeworkId == null ? null : classHomeworkId.intValue();
        }
    }
    // 信息刷新
    public static class InfoUpdateEvent extends BaseEvent<TeacherInfoResponse> {
    }


    /**
     * RNEvent
     * 自定义的RNEvent
     * */
    public static class RNEvent extends BaseEvent<Object> {
        /**
         * Pairs a name with a response object, both null after the empty constructor; the
         * inherited data field is not set by either constructor.
         */
        public String eventName;
        public BaseVappResponse response;

        public RNEvent() {
        }

        public RNEvent(String eventName, BaseVappResponse response) {
            this.eventName = eventName;
            this.response = response;
        }
    }
}
