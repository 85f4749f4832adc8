/*
 * Foreground service that auto-plays the audio of listening-homework questions, either through one
 * lesson or across a book's lessons. Status codes shared through bookManager drive everything: 0
 * not started, 1 playing, 2 paused, 3 loading, 4 load failed, and each change posts
 * TYPE_AUTOPLAY_STATUS_CHANGED. Loading runs playCurTypeMode, then a type-list fetch, then
 * downloadCurHw, and finally resumeAutoPlay. Playback runs on a main-looper handler:
 * PlayCurQuestionRunnable starts the audio, and a Timer counts its duration before sending
 * MSG_SCHEDULE_NEXTPLAY. At the last question, book scope moves to the next type/mode or lesson;
 * lesson scope, or no scope, stops the service.
 */
package com.zalbevia.student.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.media.app.NotificationCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.HwDetailResponse;
import com.zalbevia.student.response.HwTypeResponse;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.student.response.vo.Lesson;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BookAutoPlayService extends Service {
    private static final String TAG = BookAutoPlayService.class.getSimpleName();
    private static final String CHANNEL_ID = "com.zalbevia.studentBookAutoPlay";
    /**
     * Resolved once when the class loads, through Utils.getApp(), so the app must already be set
     * up before this class is first used.
     */
    private static final String CHANNEL_NAME = Utils.getApp().getString(R.string.st_string_id1362);
    /**
     * Every startForeground call uses this id, so each rebuilt notification replaces the previous
     * one.
     */
    private static final int NOTIFICATION_ID = 2;
    public static final String ACTION_START_PAUSE_AUTOPLAY = "ACTION_START_PAUSE_AUTOPLAY";
    public static final String ACTION_START_DOWNLOAD = "ACTION_START_DOWNLOAD";
    public static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";//停止BookAutoPlayService
    public static final String INTENT_PLAY_SCOPE = "INTENT_PLAY_SCOPE";
    public static final String PLAY_SCOPE_LESSON = "PLAY_SCOPE_LESSON";
    public static final String PLAY_SCOPE_BOOK = "PLAY_SCOPE_BOOK";

    private static final int MSG_SCHEDULE_NEXTPLAY = 1;
    private static final int MSG_SCHEDULE_CURPLAY = 2;
    private static final int AUTOPLAY_QUESTION_DELAY = 500;
    /**
     * Timer period in ms and the step added to countMill each tick.
     */
    private static final long COUNT_GAP = 20;

    HomeworkManager homeworkManager;
    MediaManager mediaManager;
    NetworkManager networkManager;
    BookManager bookManager;
    EventManager eventManager;
    /**
     * Ids of lessons found to have no playable listening homework; entries are only added here,
     * and each id is added at most once.
     */
    List<Integer> failLessonIdList = new ArrayList<>();
    /**
     * Used as the title whenever the computed one is empty, so the notification keeps its last
     * title.
     */
    String lastNotificationTitle = "";
    //倒计时
    int countMill;
    Timer timer;
    TimerTask timerTask;

    /**
     * PLAY_SCOPE_LESSON, PLAY_SCOPE_BOOK or null; it sets the notification title and what happens
     * at lesson end. It keeps its value until a toggle intent carries a new scope.
     */
    String playScope;

    private NotificationManager notificationManager;

    /**
     * Only homework types in this list that also have mode 1 are queued for autoplay.
     */
    public static final List<Byte> supportHwTypeList = Arrays.asList((byte) 10,
            (byte) 1,
            (byte) 6);

    @Override
    public void onCreate() {
        super.onCreate();
        this.homeworkManager = HomeworkManager.GetInstance(this);
        this.mediaManager = MediaManager.GetInstance(this);
        this.networkManager = NetworkManager.getInstance();
        this.bookManager = BookManager.GetInstance();
        this.eventManager = EventManager.GetInstance();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service; there is then nothing
        // to dispatch.
        if (intent == null) {
            return START_STICKY;
        }

        if (ACTION_START_PAUSE_AUTOPLAY.equals(intent.getAction())) {

            // 自动播放状态：0 未开始，1 播放中，2 暂停
            List<Integer> controlStatus = Arrays.asList(2,
                    1,
                    0);
            // Statuses 3 (loading) and 4 (failed) are not in this list, so the toggle is ignored
            // while a lesson loads or after it fails.
            if (!controlStatus.contains(bookManager.getAutoPlayStatus()))
                return START_STICKY;

            // Playing (1) pauses. Not started (0) or paused (2) resumes, after first adopting the
            // scope from the intent if one is given.
            if (bookManager.getAutoPlayStatus() == 1) {

                pauseAutoPlay();
            } else {
                if (intent.hasExtra(INTENT_PLAY_SCOPE)) {
                    playScope = intent.getStringExtra(INTENT_PLAY_SCOPE);
                }
                resumeAutoPlay();
            }
        } else if (ACTION_START_DOWNLOAD.equals(intent.getAction())) {
            // 4：课程加载失败
            if (bookManager.getAutoPlayStatus() == 4) {
                // Retries the load of the current lesson and type/mode, passing through status 3
                // again.
                sendLoadLessonStartEvent();
                playCurTypeMode();
            }
        } else if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
            // Cleanup happens in onDestroy, which stopSelf triggers.
            stopSelf();
        }

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pauseAutoPlay();
        hideAutoPlayNotification();
        bookManager.setAutoPlayStatus(0);
        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_AUTOPLAY_STATUS_CHANGED));
    }

    //开始的时候调用resume
    private void resumeAutoPlay() {

        // Status must be 1 before the message is handled, or the runnable's status check returns
        // without playing.
        bookManager.setAutoPlayStatus(1);
        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_AUTOPLAY_STATUS_CHANGED));
        Message msg = new Message();
        msg.what = MSG_SCHEDULE_CURPLAY;
        // MSG_SCHEDULE_CURPLAY replays the current question without advancing. After a pause, the
        // question interrupted is played again from the start.
        scheduleNextPlayHandler.sendMessage(msg);
        showAutoPlayNotification();
    }

    //点击暂停时调用
    private void pauseAutoPlay() {

        // Status 2 also makes any late runnable run or timer tick return early.
        bookManager.setAutoPlayStatus(2);
        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_AUTOPLAY_STATUS_CHANGED));

        mediaManager.stopPlayAudio();
        // Cancels a pending run of the shared runnable, such as the 500 ms delayed advance.
        scheduleNextPlayHandler.removeCallbacks(playCurQuestionRunnable);
        stopCountTimer();
        showAutoPlayNotification();
    }

    //切换到下一个题型模式或下一课
    private void nextTypeModeOrLesson() {

        // Once every lesson of the book is in the fail list, there is nothing left to play.
        if (failLessonIdList.size() >= bookManager.getBook().lessons.size()) {
            stopSelf();
            return;
        }

        sendLoadLessonStartEvent();

        Lesson curLesson = bookManager.getCurLesson();
        if (curLesson.hwListenTypeAndModeList != null && curLesson.hwListenTypeAndModeList.size() > 0) {

            // Advances within the lesson while another type/mode remains. With 3 entries, index 1
            // moves to 2; at index 2 it falls through to the next lesson.
            if (curLesson.curListenTypeModeIndex < curLesson.hwListenTypeAndModeList.size() - 1) {
                curLesson.curListenTypeModeIndex += 1;
                playCurTypeMode();
                return;
            }
        }

        // The index is reset before leaving, so a later return to this lesson starts at its first
        // type/mode.
        curLesson.curListenTypeModeIndex = 0;
        bookManager.cycleNextLesson();
        playCurTypeMode();
    }

    private void playCurTypeMode() {

        Lesson lesson = bookManager.getCurLesson();
        // Skipping re-enters nextTypeModeOrLesson, whose fail-count check ends the recursion when
        // all lessons have failed.
        if (failLessonIdList.contains(lesson.id)) {
            nextTypeModeOrLesson();
            return;
        }

        // The filtered list is fetched only once per lesson and then cached on the Lesson.
        if (lesson.hwListenTypeAndModeList == null || lesson.hwListenTypeAndModeList.isEmpty()) {

            networkManager.getHomeworkTypeList(lesson.id, 0, new RequestListener<HwTypeResponse>() {
                @Override
                public void onSuccess(HwTypeResponse model) {

                    // The unfiltered list is kept because downloadCurHw looks in it for a mode 2
                    // entry.
                    lesson.localTypeModeList = model.hwTypeAndModeList;

                    List<HwTypeAndMode> listenModeList = new ArrayList<>();

                    if (model.hwTypeAndModeList != null) {
                        for (HwTypeAndMode typeAndMode : model.hwTypeAndModeList) {
                            if (typeAndMode.mode == 1 && supportHwTypeList.contains(typeAndMode.type)) {
                                listenModeList.add(typeAndMode);
                            }
                        }
                    }
                    // 该课程无听力作业
                    if (listenModeList.isEmpty()) {

                        // The duplicate guard keeps the list size equal to the number of distinct
                        // failed lessons, which the size check in nextTypeModeOrLesson relies on.
                        if (!failLessonIdList.contains(lesson.id)) {
                            failLessonIdList.add(lesson.id);

                        }
                        nextTypeModeOrLesson();

                    } else {
                        // Caches the playable entries and starts from the first one.
                        lesson.hwListenTypeAndModeList = listenModeList;
                        lesson.curListenTypeModeIndex = 0;
                        downloadCurHw(lesson);
                    }
                }

                @Override
                public void onFailure(BaseException exception, Throwable throwable) {
                    // Leaves status 4 so an ACTION_START_DOWNLOAD intent can retry.
                    sendLoadLessonFailEvent();
                }
            });

        } else {
            //已经有了可听作业列表,下载当前可听作业
            downloadCurHw(lesson);
        }

    }

    private void downloadCurHw(final Lesson lesson) {

        final HwTypeAndMode hwTypeAndMode = lesson.hwListenTypeAndModeList.get(lesson.curListenTypeModeIndex);

        networkManager.getHomeworkPreview(lesson.id, 0, hwTypeAndMode.type, hwTypeAndMode.mode, new RequestListener<HwDetailResponse>() {
            @Override
            public void onSuccess(HwDetailResponse model) {
                model.homework.bookId = lesson.bookId;
                // curTypeAndMode and the first mode 2 entry are set only when the full list is
                // non-empty; with several mode 2 entries, only the first is used.
                if (lesson.localTypeModeList != null && !lesson.localTypeModeList.isEmpty()) {
                    model.homework.curTypeAndMode = hwTypeAndMode;
                    for (HwTypeAndMode typeAndMode : lesson.localTypeModeList) {
                        if (typeAndMode.mode == 2) {
                            model.homework.gotoModeTypeAndMode = typeAndMode;
                            break;
                        }
                    }
                }

                // The homework is handed to the manager before the download starts, since
                // downloadHwFiles takes no homework argument.
                homeworkManager.setHomework(model.homework);
                homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
                    @Override
                    public void onFinish(boolean isSuccess, List<BaseException> errorList) {
                        // Once all files are downloaded, playback starts at the manager's current
                        // question.
                        if (isSuccess) {
                            resumeAutoPlay();
                        } else {
                            sendLoadLessonFailEvent();
                        }
                    }

                    @Override
                    public void onProgress(float f) {

                    }
                });


            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                sendLoadLessonFailEvent();
            }
        });

    }

    private void sendLoadLessonStartEvent() {
        // Status 3: loading a lesson.
        bookManager.setAutoPlayStatus(3);
        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_AUTOPLAY_STATUS_CHANGED));
    }

    private void sendLoadLessonFailEvent() {
        // Status 4: lesson load failed, which makes ACTION_START_DOWNLOAD retry.
        bookManager.setAutoPlayStatus(4);
        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_AUTOPLAY_STATUS_CHANGED));
    }

    private void showAutoPlayNotification() {

        // Picks the icon and label of action 0: pause while playing, play otherwise.
        boolean isPlaying = bookManager.getAutoPlayStatus() == 1 ? true : false;

            // Action 0 is play/pause and action 1 is close, so setShowActionsInCompactView(1)
            // shows only close in the compact view.
            Notification notification = new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
                    .setStyle(new NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(1))
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getNotificationTitle())
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                    .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(isPlaying ? R.drawable.ic_remote_view_pause : R.drawable.ic_remote_view_play, isPlaying ? "暂停" : "播放", getPendingIntent(ACTION_START_PAUSE_AUTOPLAY))
                    .addAction(R.drawable.ic_remote_view_close, "关闭", getPendingIntent(ACTION_STOP_SERVICE))
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .build();

            Log.d(TAG, "show notification:" + notification.toString());
            // Called on every status change to rebuild the notification, under the same id.
            startForeground(NOTIFICATION_ID, notification);

    }

    /**
     * 课本级别的使用bookManager中的title
     * 单个作业的直接使用homeworkManager中的title
     */
    private String getNotificationTitle() {

        // A null or unknown scope leaves this empty, so the last title is reused.
        String title = "";

        if (PLAY_SCOPE_LESSON.equals(playScope)) {
            StudentHomework homework = homeworkManager.getStudentHomework();
            if (homework != null) {
                title = homework.title;
            } else {
                title = Utils.getApp().getString(R.string.st_string_id681);
            }
        } else if (PLAY_SCOPE_BOOK.equals(playScope)) {
            title = bookManager.getCurLesson().info;
        }

        // For example, if book scope meets a lesson with empty info, the previous lesson's title
        // stays shown.
        if (StringUtils.isEmpty(title)) {
            title = lastNotificationTitle;
        } else {
            lastNotificationTitle = title;
        }

        return title;
    }

    private PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent(this, BookAutoPlayService.class);
        intent.setAction(action);
        // Both actions use request code 2. Their intents differ in action, so the two
        // PendingIntents stay distinct instead of overwriting each other.
        return PendingIntent.getService(this, 2, intent, 0);
    }


    private void hideAutoPlayNotification() {
        // cancelAll also removes any other notifications this app has posted.
        stopForeground(true);
        notificationManager.cancelAll();
    }

    /**
     * A single runnable instance is reused. setNeedNextQuestion sets its flag before each post,
     * and removeCallbacks with this instance cancels whichever run is pending.
     */
    PlayCurQuestionRunnable playCurQuestionRunnable = new PlayCurQuestionRunnable();

    /**
     * Bound to the main looper, so messages sent from the Timer thread are handled on the main
     * thread.
     */
    Handler scheduleNextPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCHEDULE_NEXTPLAY:
                    // At the end of the homework, book scope pauses and loads the next type/mode
                    // or lesson, which resumes after its download succeeds. Lesson scope, or no
                    // scope, stops the service.
                    if (homeworkManager.isLastTopic() && homeworkManager.isLastQuestion()) {
                        eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_LESSON_END));
                        if (PLAY_SCOPE_BOOK.equals(playScope)) {
                            pauseAutoPlay();
                            nextTypeModeOrLesson();
                        } else if (PLAY_SCOPE_LESSON.equals(playScope)) {
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                    } else {

                        // Waits 500 ms, then advances one question and plays it.
                        scheduleNextPlayHandler.postDelayed(playCurQuestionRunnable.setNeedNextQuestion(true), AUTOPLAY_QUESTION_DELAY);
                    }

                    break;
                case MSG_SCHEDULE_CURPLAY:
                    scheduleNextPlayHandler.post(playCurQuestionRunnable.setNeedNextQuestion(false));
                    break;
            }
        }
    };

    class PlayCurQuestionRunnable implements Runnable {
        /**
         * Set true only for the delayed advance; it is cleared after one use.
         */
        public boolean needNextQuestion;

        public PlayCurQuestionRunnable setNeedNextQuestion(boolean needNextQuestion) {
            this.needNextQuestion = needNextQuestion;
            return this;
        }

        @Override
        public void run() {
            // Drops runs that were queued before a pause, stop or load.
            if (bookManager.getAutoPlayStatus() != 1) {
                return;
            }
            // Prepares a looper only when the running thread lacks one.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            if (needNextQuestion) {
                homeworkManager.nextQuestion();
                // Cleared so a later replay of this instance does not advance again.
                this.needNextQuestion = false;
            }
            //播放新的小题，显示相关信息
            eventManager.getEventBus().post(new BookAutoPlayEvent(BookAutoPlayEvent.TYPE_PLAY_QUESTION));
            final Question curQuestion = homeworkManager.getCurrentQuestion();
            if (curQuestion != null) {
                String audioFilePath = homeworkManager.getDownloadSavePath(curQuestion.audioUrl);
                mediaManager.startPlayAudio(audioFilePath, curQuestion.timeline);

                long mediaDuration = MediaManager.getDuration(audioFilePath);
                // A positive timeline span overrides the file duration. For example, start 2000
                // and stop 5000 give 3000.
                if (curQuestion.timeline != null && curQuestion.timeline.stop - curQuestion.timeline.start > 0) {
                    mediaDuration = curQuestion.timeline.stop - curQuestion.timeline.start;
                }
                final long duration = mediaDuration;
                Log.d(TAG, "curQuestionID: " + curQuestion.id + "duration: " + duration);

                //倒计时
                countMill = 0;
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // With duration 3000, ticks every 20 ms add up to 3000 by the 151st tick,
                        // about 3 s in, which then sends the advance message.
                        if (countMill >= duration) {
                            // Returns without sending when playback is no longer active.
                            if (bookManager.getAutoPlayStatus() != 1) {
                                return;
                            }
                            Message msg = new Message();
                            msg.what = MSG_SCHEDULE_NEXTPLAY;
                            scheduleNextPlayHandler.sendMessage(msg);
                            // Stopped after sending, so each question sends at most one advance
                            // message.
                            stopCountTimer();
                        } else {
                            countMill += COUNT_GAP;
                        }
                    }
                };
                timer.schedule(timerTask, 0, COUNT_GAP);


            } else {
                // With no current question, it moves straight to the next-question logic, which
                // may end the lesson.
                Message msg = new Message();
                msg.what = MSG_SCHEDULE_NEXTPLAY;
                scheduleNextPlayHandler.sendMessage(msg);
            }
        }
    }


    private void stopCountTimer() {
        // The null checks make repeat calls do nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posted on the event bus with one of the three type codes below.
     */
    public static class BookAutoPlayEvent {
        public final static int TYPE_PLAY_QUESTION = 1;
        public final static int TYPE_AUTOPLAY_STATUS_CHANGED = 2;
        public final static int TYPE_LESSON_END = 3;

        public int type;

        public BookAutoPlayEvent(int type) {
            this.type = type;
        }
    }
}
