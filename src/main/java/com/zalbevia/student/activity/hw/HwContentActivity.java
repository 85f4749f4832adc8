/*
 * Shows a homework or exercise as one page per question in a JazzyViewPager, plays the source
 * audio or video, and records the student's answers. The static Start methods put the starting
 * question index in the intent. onCreate calls initData, which points homeworkManager at that
 * question and decides autoplay, and then initView builds the header, video, pager, recorder,
 * teacher and page-control views. Each page selection moves homeworkManager to that question and
 * calls updateView to refresh the whole screen. EventBus events drive the recording waves and the
 * media play state. For video dubbing (type 4), a 10 ms Timer pauses the video at each question's
 * timeline stop, and a CountDownTimer limits how long each recording runs.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.vip.VIPPayActivity;
import com.zalbevia.student.adapter.hw.HwBaseQuestionViewPagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;
import com.zalbevia.student.view.VideoView;
import com.zalbevia.student.view.WaveView;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class HwContentActivity extends HwBaseActivity {

    private static final String TAG = "HwContentActivity";
    /**
     * Intent extra key for the starting question index; initData reads it back and falls back to 0
     * when it is absent.
     */
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    //上一题翻页方向
    public static final int PRE_ORDER = 1;
    //下一题翻页方向
    public static final int NEXT_ORDER = 2;
    private JazzyViewPager questionViewPager;
    private WaveView leftWaveView;
    private WaveView rightWaveView;
    private RelativeLayout waveContainer;
    private View recordBtnLayout;
    private View videoContainer;
    private View teacherVoiceLayout;
    private TextView numTextView;
    private ImageView noVipImageView;
    private ImageView openVipImageView;
    private View openVipContainer;
    /**
     * Copied from the intent in initData and then handed to homeworkManager; the manager, not this
     * field, holds the current question afterwards.
     */
    private int questionIndex;

    /**
     * Stays false until the window first gains focus, so onWindowFocusChanged can tell the first
     * positioning apart from later refocuses.
     */
    private boolean isMultiIn;

    private ImageView teacherVoiceIV;

    /**
     * Created together with videoTimerTask in startPauseVideoTimeTask and cleared together in
     * stopPauseVideoTimeTask.
     */
    private Timer videoTimer;

    private TimerTask videoTimerTask;

    /**
     * Set once in initData; updateView reads it to choose between playing and merely positioning
     * the media for each question.
     */
    private boolean autoPlay;
    /**
     * Set only by seekToQuestion and reset at the end of updateView, so it affects just the one
     * refresh that follows a seek.
     */
    private boolean isSeekEvent;
    //延时播放原音
    private final Handler playMediaHandler = new Handler();
    /**
     * Posted 50 ms after the dubbing video starts unmuted; it marks the adapter as playing and
     * redraws the current question. Another media start removes it while it is still pending.
     */
    Runnable playMediaRunnable = () -> {
        hwBaseQuestionViewPagerAdapter.isPlayIng = true;
        hwBaseQuestionViewPagerAdapter.updateForeignView(homeworkManager.getCurrentQuestion());
    };

    //录制每题计时器
    private CountDownTimer countDownTimer;
    /**
     * Recording window in milliseconds, used when the current question has no timeline.
     */
    private static final int DEFAULT_RECORD_TIME = 5000;

    private ImageView teacherPortraitIV;
    /**
     * Convenience overload that starts at the first question (index 0).
     */
    public static void StartExercise(Context context, Homework homework) {
        StartExercise(context, homework, 0);
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework) {
        StartHomework(context, studentHomework, homework, 0);
    }

    /**
     * The base-class helper builds the intent, and the question index is added so initData can
     * open the pager at that page.
     */
    public static void StartExercise(Context context, Homework homework, int questionIndex) {
        Intent intent = GetBookExerciseIntent(context, HwContentActivity.class, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        context.startActivity(intent);
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int questionIndex) {
        Intent intent = GetHomeworkIntent(context, HwContentActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        context.startActivity(intent);
    }


    @Subscribe
    public void onEventMainThread(EventConsts.HwPreviewFinishDialogEvent event) {
        // Jumps without animation to the manager's current question. If the index differs from the
        // visible page, onPageSelected runs and refreshes the view.
        questionViewPager.setCurrentItem(homeworkManager.getCurrentQuestionIndex(), false);
    }

    //播放事件
    @Subscribe
    public void onEventMainThread(EventConsts.PlayCurrentQuestionEvent event) {
        // Restarts the video from the current question's timeline start, with autoplay on.
        playCurrentQuestion(true);
    }

    //拖动事件
    @Subscribe
    public void onEventMainThread(EventConsts.VideoSeekBarEvent event) {
        // Seek events from any other VideoView instance are ignored. The video is paused before
        // the seek position is mapped to a question.
        if (videoView != event.videoView)
            return;
        videoView.pauseVideo();
        seekToQuestion((long) event.getData());
    }

    //开始录音 录音动画
    @Subscribe
    public void onEventMainThread(EventConsts.RecordStartEvent event) {
        // leftWaveView's capture listener, set in initRecordView, feeds the microphone volume into
        // both wave views while this animation runs.
        waveContainer.setVisibility(View.VISIBLE);
        rightWaveView.resetSounds();
        leftWaveView.start();
        if (homework.type == 4) { //视频配音
            // Only dubbing homework puts a time limit on recordings; startRecordTimeTask stops the
            // recording when its countdown ends.
            startRecordTimeTask();
        }
    }

    //停止录音
    @Subscribe
    public void onEventMainThread(EventConsts.RecordStopEvent event) {
        // The null check covers a stop event arriving before initRecordView has assigned the wave
        // views.
        if (leftWaveView != null) {
            leftWaveView.stop();
            leftWaveView.resetSounds();
            rightWaveView.resetSounds();
            waveContainer.setVisibility(View.GONE);
        }
        recordLengthTextView.setVisibility(View.INVISIBLE);
        // Cancelling the countdown here keeps its onFinish from calling stopRecord a second time.
        stopRecordTimeTask();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
        // Only dubbing homework (type 4) reacts to media starts with video handling; other types
        // only refresh the adapter's play state below.
        if (homework.type == 4) {
            try {
                Media media = event.getData();
                // Type 2 media is the video; starts from other VideoView instances are ignored.
                // When hwConfig.play is not 3 (the video is muted for 3) and the media is not
                // muted, playing state is shown after 50 ms and any audio playback is stopped. The
                // end-of-question polling then starts.
                if (media.type == 2) {
                    if (media.videoView != videoView)
                        return;

                    boolean isCoacherVideo = false;
                    if (homeworkManager.getHomework().hwConfig != null) {
                        isCoacherVideo = homeworkManager.getHomework().hwConfig.play == 3 ? true : false;
                    }
                    if (!isCoacherVideo && !media.isMute) {
                        playMediaHandler.postDelayed(playMediaRunnable, 50);
                        mediaManager.stopPlayAudio();
                    }

                    startPauseVideoTimeTask();
                } else {
                    //停留在某个时间点上，该时间对应问题id
                    playMediaHandler.removeCallbacks(playMediaRunnable);
                    // For other media, the pending play-state update is cancelled. When
                    // playAudioType is 2, the video is also repositioned to the current question's
                    // timeline start before the polling restarts.
                    if (playAudioType == 2) {
                        Question currentQuestion = homeworkManager.getCurrentQuestion();
                        if (null != currentQuestion && null != currentQuestion.timeline) {
                            videoView.playVideoByPosition(currentQuestion.timeline.start, 0F, true);
                        }
                    }
                    startPauseVideoTimeTask();
                }
            } catch (Exception ignore) {

            }
        } else {
            //播放原音题目滑动状态改变
            if (playAudioType == 1 && hwBaseQuestionViewPagerAdapter != null) {
                hwBaseQuestionViewPagerAdapter.isPlayIng = true;
                hwBaseQuestionViewPagerAdapter.updateForeignView(homeworkManager.getCurrentQuestion());
            }
        }
    }

    //半隐藏化，去掉播放键
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        // Any media stop clears the adapter's playing state and stops the teacher-voice animation
        // started in initTeacherView.
        hwBaseQuestionViewPagerAdapter.isPlayIng = false;
        hwBaseQuestionViewPagerAdapter.updateForeignView(homeworkManager.getCurrentQuestion());
        animManager.stopAnim();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, setup stops here, so no content view or fields are
        // initialised.
        if (checkGotoTabFlag())
            return;

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_hwcontent);
        // initData must run first: initVideoView reads homeworkManager's current topic, and
        // updateView reads its current question.
        initData();
        initView();
    }

    private void showClearLogDialog(View view) {
        DialogUtils.showConfirmCancelDialog(mActivity,
                Utils.getApp().getString(R.string.st_string_id447),
                v -> ((TextView) findViewById(R.id.ah_log_tv)).setText(
                        ""
                ),
                null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus loss is ignored. On the first focus gain, setCurrentItem(0) would not fire
        // onPageSelected on a pager already at page 0, so updateView is called directly for index
        // 0. Later focus gains copy the pager's page back into homeworkManager.
        if (!hasFocus) return;
        if (!isMultiIn) {
            //首次获得焦点时定位到当前题
            isMultiIn = true;
            if (homeworkManager.getCurrentQuestionIndex() == 0) {
                updateView();
            } else {
                questionViewPager.setCurrentItem(homeworkManager.getCurrentQuestionIndex(), false);
            }
        } else {
            homeworkManager.gotoQuestion(questionViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops audio playback and the video polling. A recording in progress
        // on non-dubbing homework is stopped and handed to stopRecord; dubbing recordings are left
        // to their countdown.
        mediaManager.stopPlayAudio();
        stopPauseVideoTimeTask();

        if (isRecording && homework.type != 4) {
            if (leftWaveView != null) {
                leftWaveView.stop();
                leftWaveView.resetSounds();
                rightWaveView.resetSounds();
                waveContainer.setVisibility(View.GONE);
            }
            recordLengthTextView.setVisibility(View.INVISIBLE);
            stopRecord();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops any recording with a null argument and pauses the video. videoView is null unless
        // the homework is dubbing.
        mediaManager.stopRecordAudio(null);
        if (videoView != null)
            videoView.pauseVideo();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the base class is torn down; animManager.clean drops any
        // running teacher-voice animation.
        if (videoView != null)
            videoView.releasePlayer();
        mediaManager.stopRecordAudio(null);
        animManager.clean();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes only to handleBackEvent, which may finish the activity or show a
        // dialog. Every other key keeps the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackEvent();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void initData() {
        //获取题目index
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        // The homework must be set before gotoQuestion so the index refers to its questions.
        homeworkManager.setHomework(homework);
        homeworkManager.gotoQuestion(questionIndex);

        //本地书籍默认自动播放
        if (studentHomework.resolveIsFromLocalBook()) {
            autoPlay = true;
        } else if (homework.hwConfig != null) {
            autoPlay = homework.hwConfig.play == 1 ? true : false;//是否自动播放原文 1自动播放 0手动点播放
        }
    }

    private void initView() {

        maskView = findViewById(R.id.hwcontent_maskview);

        //初始化布局
        initHeaderView();
        // The video view is set up only for dubbing (type 4); for other types videoView stays
        // null, which onStop and onDestroy check for.
        if (homework.type == 4) {
            initVideoView();
        }
        initQuestionView();
        initRecordView();
        initTeacherView();
        initPageControlView();
    }
    //初始化头部布局
    private void initHeaderView() {
        // Status 1, or exercise mode 4, gets a back button that asks for confirmation and a
        // preview action. Any other state gets a back button that stops audio and closes at once.
        if (studentHomework.status == 1 ||
                (curExerciseMode != null && curExerciseMode.mode.byteValue() == 4)) {
            addBackBtn().setOnClickListener(view -> handleBackEvent());
            if (homework.type == 4) { //视频配音
                addPreviewView();
            } else {
                getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id448)); //预览
                getRightTextView().setTextColor(getResources().getColor(R.color.white));
                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                getRightTextView().setOnClickListener(view -> {
                    // The button stays disabled while checkHwAsync runs, so repeated taps cannot
                    // start overlapping checks. A non-empty message is shown and keeps the student
                    // here; an empty one opens the preview.
                    getRightTextView().setEnabled(false);
                    showLoading(null, STYLE_TRANSPARENT.intValue());
                    checkHwAsync(s -> {
                        getRightTextView().setEnabled(true);
                        hideLoading();
                        if (StringUtils.isNotEmpty(s)) {
                            showText(s);
                        } else {
                            HwPreviewActivity.Start(HwContentActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                        }
                    });
                });
            }
        } else {
            addBackBtn().setOnClickListener(view -> {
                mediaManager.stopPlayAudio();
                finish();
            });
        }
    }

    private void addPreviewView() {
        // For dubbing, the right button is a gray preview button whose tap runs the check-and-mix
        // flow in completeDubHomework.
        ImageButton previewBtn = getRightBtn();
        previewBtn.setImageResource(R.drawable.btn_previews_gray);
        previewBtn.setClickable(false);
        previewBtn.setOnClickListener(view -> completeDubHomework());
    }

    //初始化视频视图
    private void initVideoView() {
        videoContainer = findViewById(R.id.hwcontent_video_container);
        videoContainer.setVisibility(View.VISIBLE);
        videoView = (VideoView) findViewById(R.id.hwcontent_videoview);
        videoView.hideWindowView();
        videoView.setBackgroundResource(R.color.black_e);
        // The video source is the local download path of the current topic's mediaUrl, which
        // depends on initData having already positioned homeworkManager.
        videoView.setData(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl));

        boolean isCoacherVideo = false;
        if (homeworkManager.getHomework().hwConfig != null) {
            isCoacherVideo = homeworkManager.getHomework().hwConfig.play == 3 ? true : false;
        }

        // hwConfig.play == 3 mutes the video; MediaStartEvent handling checks the same value
        // before marking the adapter as playing.
        if (isCoacherVideo) {
            videoView.setMute(true);
        }

        videoView.hideSpeedView();
    }

    //初始化题目视图~
    private void initQuestionView() {
        questionViewPager = (JazzyViewPager) findViewById(R.id.hwcontent_question_viewpager);
        // The adapter is kept in a field because the event handlers and updateView redraw
        // questions through it.
        hwBaseQuestionViewPagerAdapter = new HwBaseQuestionViewPagerAdapter(HwContentActivity.this);
        questionViewPager.setAdapter(hwBaseQuestionViewPagerAdapter);

        questionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Every page change stops audio, moves homeworkManager to the new page and
                // redraws, so the pager and the manager stay in step.
                mediaManager.stopPlayAudio();
                homeworkManager.gotoQuestion(pos);
                updateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //初始化录制视图，比较复杂
    private void initRecordView() {
        //wave view
        waveContainer = (RelativeLayout) findViewById(R.id.hwcontent_recording_container);
        waveContainer.setVisibility(View.GONE);
        leftWaveView = (WaveView) findViewById(R.id.hwcontent_left_wave);
        rightWaveView = (WaveView) findViewById(R.id.hwcontent_right_wave);
        // Each capture reads one volume sample from recordEvalManager and adds the same value to
        // both wave views. Only the right view is invalidated here.
        leftWaveView.setCaptureSoundListener(() -> {
            int volume = recordEvalManager.getVolume();
            leftWaveView.addNewSound(volume);
            rightWaveView.addNewSound(volume);
            rightWaveView.postInvalidate();
            return true;
        });

        //record view
        recordBtnLayout = findViewById(R.id.hwcontent_record_btn_container);
        recordProgressBar = (CircleProgressBar) findViewById(R.id.hwcontent_record_progress_bar);
        recordProgressTextView = (TextView) findViewById(R.id.hwcontent_record_progress_text);
        recordImageView = (ImageView) findViewById(R.id.hwcontent_record_btn);
        recordEncourageContainer = findViewById(R.id.hwcontent_record_encourage_container);
        playAnswerImageView = (ImageView) findViewById(R.id.hwcontent_record_play);
        scoreImageView = (ImageView) findViewById(R.id.hwcontent_record_score_img);
        scoreTextView = (TextView) findViewById(R.id.hwcontent_record_score_text);
        recordLengthTextView = (TextView) findViewById(R.id.hwcontent_record_length);
        scoreContentTextView = (TextView) findViewById(R.id.hwcontent_record_score_content_text);
        skipQuestionTagIv = findViewById(R.id.skip_question_tag_iv);
        checkToolRl = findViewById(R.id.check_tool_rl);

        // The record button appears only for status 1. Any other status hides both the button and
        // its container, so nothing can be recorded.
        if (studentHomework.status != 1) {
            recordImageView.setVisibility(View.INVISIBLE);
            recordBtnLayout.setVisibility(View.GONE);
        } else {
            recordImageView.setVisibility(View.VISIBLE);
        }
        recordImageView.setOnClickListener(view -> recordEvent(view, homeworkManager.getCurrentQuestion()));
        playAnswerImageView.setOnClickListener(view -> playAnswerEvent(homeworkManager.getCurrentQuestion()));

        //novip view
        noVipImageView = (ImageView) findViewById(R.id.hwcontent_record_no_vip);
        // The no-VIP icon opens the VIP overlay, and tapping the overlay closes it again. The open
        // button launches VIPPayActivity with 1 and also closes the overlay.
        noVipImageView.setOnClickListener(view -> openVipContainer.setVisibility(View.VISIBLE));
        openVipContainer = findViewById(R.id.hwcontent_vip_open_container);
        openVipContainer.setOnClickListener(v -> openVipContainer.setVisibility(View.GONE));
        openVipImageView = (ImageView) findViewById(R.id.hwcontent_vip_open);
        openVipImageView.setOnClickListener(v -> {
            VIPPayActivity.Start(v.getContext(), 1);
            openVipContainer.setVisibility(View.GONE);
        });
    }

    //初始化老师视图
    private void initTeacherView() {
        //teacher voice
        teacherVoiceLayout = findViewById(R.id.hwcontent_teacherVoice_layout);
        teacherVoiceIV = (ImageView) findViewById(R.id.hwcontent_teacherVoice_img);
        // The teacher's comment plays only when the current answer has a commentUrl. The animation
        // starts only if startPlayAudio returns true, and MediaStopEvent stops it.
        teacherVoiceIV.setOnClickListener(view -> {
            Question currentQuestion = homeworkManager.getCurrentQuestion();
            if (currentQuestion.answer != null && StringUtils.isNotEmpty(currentQuestion.answer.commentUrl)) {
                if (mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(currentQuestion.answer.commentUrl))) {
                    animManager.startAnim(teacherVoiceIV, R.drawable.btn_teachervoice_3, R.drawable.anim_teacher_voice);
                }
            }
        });

        //teacherImg
        teacherPortraitIV = (ImageView) findViewById(R.id.hwcontent_teacherImg);
        // Falls back to the bundled teacher image when there is no teacher or the portrait URL is
        // empty.
        if (studentHomework.teacher != null && StringUtils.isNotEmpty(studentHomework.teacher.portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(studentHomework.teacher.portraitUrl, teacherPortraitIV);
        } else {
            teacherPortraitIV.setImageResource(R.drawable.img_teacher);
        }
    }

    //初始化页面控制视图
    private void initPageControlView() {
        numTextView = (TextView) findViewById(R.id.hwcontent_num_text);
        kdxfTextView = (TextView) findViewById(R.id.hwcontent_kdxftext);
        prevBtn = findViewById(R.id.hwcontent_prev_btn);
        nextBtn = findViewById(R.id.hwcontent_next_btn);
        prevBtn.setOnClickListener(view -> {
            // Fast repeated taps are dropped. The manager moves first, and the resulting page
            // change then calls gotoQuestion again with the pager's own position.
            if (ViewUtils.isFastClick()) {
                return;
            }

            homeworkManager.prevQuestion();
            // PRE_ORDER and NEXT_ORDER equal View.FOCUS_BACKWARD (1) and FOCUS_FORWARD (2), which
            // ViewPager.arrowScroll treats as one page left and one page right.
            questionViewPager.arrowScroll(PRE_ORDER);
        });
        nextBtn.setOnClickListener(view -> {
            if (ViewUtils.isFastClick()) {
                return;
            }

            homeworkManager.nextQuestion();
            questionViewPager.arrowScroll(NEXT_ORDER);
        });
    }

    private void updateView() {
        //vip 评测次位状态
        if (homeworkManager.getCurrentQuestion().evaluationNeedVIP) {
            noVipImageView.setVisibility(View.VISIBLE);
            scoreImageView.setVisibility(View.GONE);
            scoreTextView.setVisibility(View.GONE);
        } else {
            noVipImageView.setVisibility(View.GONE);
            scoreImageView.setVisibility(View.VISIBLE);
            scoreTextView.setVisibility(View.VISIBLE);
        }

        //头部 右侧按钮们的更新

        updateHeadView();
        //题目布局 重绘
        hwBaseQuestionViewPagerAdapter.updateView(homeworkManager.getCurrentQuestion());
        updateRecordView(homeworkManager.getCurrentQuestion());

        Question currentQuestion = homeworkManager.getCurrentQuestion();
        // With a teacher voice comment shown, the check tool sits 228 dp above the bottom, clear
        // of the voice bar; without one, 165 dp.
        if (currentQuestion.answer != null && StringUtils.isNotEmpty(currentQuestion.answer.commentUrl)) { //存在老师声音 显示老师啊声音图标 反之隐藏
            teacherVoiceLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) checkToolRl.getLayoutParams();
            lParams.bottomMargin = ViewUtils.dp2px(mActivity, 228);
            checkToolRl.setLayoutParams(lParams);
        } else {
            teacherVoiceLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) checkToolRl.getLayoutParams();
            lParams.bottomMargin = ViewUtils.dp2px(mActivity, 165);
            checkToolRl.setLayoutParams(lParams);
        }

        updatePageControlView();

        //视频配音
        if (homework.type == 4) {
            //seek跳转问题拖动前进
            if (isSeekEvent)
                if (questionViewPager != null)
                    questionViewPager.setCurrentItem(homeworkManager.getCurrentQuestionIndex(), true);


            //自动播放
            if (autoPlay) {
                // For dubbing, autoplay starts the video at the question's timeline start.
                // Otherwise the video is paused and seeked there, so a later play begins at this
                // question.
                playCurrentQuestion(true);
            } else {
                Question question = homeworkManager.getCurrentQuestion();
                if (question == null)
                    return;
                videoView.pauseVideo();
                videoView.seekTo(question.timeline.start);
            }
        } else {
            //作业 听说类题目 自动播放我的录音
            if (autoPlay) {
                // Audio autoplay for status 1. With isCopyrightOfAudio and a saved recording, the
                // recording plays when evaluation is off or getEvalScore × 20 > 60. If evaluation
                // is on and the score is lower, the original plays instead. Example: a score of
                // 3.5 gives 70 and plays the recording; 3 gives 60 and plays the original. Without
                // a recording, the original plays.
                if (studentHomework.status == 1) {
                    if (homework.isCopyrightOfAudio()) {
                        String answerAudioPath = getAnswerAudioPath(currentQuestion);
                        if (null != answerAudioPath && FileUtils.isFileExists(answerAudioPath)) {
                            //讯飞评测 听说题型避免不还原结果
                            if (currentQuestion.canActuallyUseKDXF && currentQuestion.enableAutoEvaluation && homeworkManager.getEvalScore(currentQuestion) * 20.0 > 60.0) {
                                playRecord(playAnswerImageView, currentQuestion);
                            } else if (currentQuestion.canActuallyUseKDXF && currentQuestion.enableAutoEvaluation) {
                                playOriginalQuestion();
                            } else {
                                playRecord(playAnswerImageView, currentQuestion);
                            }
                        } else {
                            playOriginalQuestion();
                        }
                    } else if (homework.crConfig.audioShowType == 2) {
                        String answerAudioPath = getAnswerAudioPath(currentQuestion);
                        if (null != answerAudioPath && FileUtils.isFileExists(answerAudioPath)) {
                            //讯飞评测 听说题型避免不还原结果
                            if (currentQuestion.canActuallyUseKDXF && currentQuestion.enableAutoEvaluation && homeworkManager.getEvalScore(currentQuestion) * 20.0 > 60.0) {
                                playRecord(playAnswerImageView, currentQuestion);
                            } else if (!currentQuestion.canActuallyUseKDXF || !currentQuestion.enableAutoEvaluation) {
                                playRecord(playAnswerImageView, currentQuestion);
                            }
                        }
                    } else {
                        // In every other case the saved recording plays whenever its file exists.
                        String answerAudioPath = getAnswerAudioPath(currentQuestion);
                        if (null != answerAudioPath && FileUtils.isFileExists(answerAudioPath)) {
                            playRecord(playAnswerImageView, currentQuestion);
                        }
                    }
                } else {
                    // For any status other than 1, autoplay always plays the stored record.
                    playRecord(playAnswerImageView, currentQuestion);
                }
            }
        }

        // When a seek led here, the pager was moved to the found question with animation. Clearing
        // the flag keeps later page changes from doing that again.
        isSeekEvent = false;
        hideCheckToolView();
    }

    //退出监听
    private void handleBackEvent() {

        // Status 2 closes without asking. During a recording the back press is swallowed so the
        // upload is not cut off. Otherwise a dialog, whose text depends on localFromType, asks for
        // confirmation before audio stops and the activity finishes.
        if (studentHomework.status == 2) {
            finish();
            return;
        }

        //录音时点击返回键需阻止事件继续传递，否则返回直接关闭activity，录音将中断上传
        if (isRecording) return;

        String content = studentHomework.localFromType.byteValue() != 2 ?
                Utils.getApp().getString(R.string.st_string_id325) : Utils.getApp().getString(R.string.st_string_id445);
        DialogUtils.showConfirmCancelDialog(mActivity, content, v -> {
                    mediaManager.stopPlayAudio();
                    HwContentActivity.this.finish();
                },
                null);
    }

    //更新页面控制试图
    private void updatePageControlView() {
        // Shown 1-based: index 0 displays "1". The previous and next buttons hide on the first and
        // last question.
        numTextView.setText("" + (homeworkManager.getCurrentQuestionIndex() + 1));
        if (homeworkManager.isFirstQuestion()) {
            prevBtn.setVisibility(View.GONE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }

        if (homeworkManager.isLastQuestion()) {
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }

    }

    //停止录制,音频上传
    protected void stopRecord() {
        // Returns early when no recording is active, so it can be called from both onPause and the
        // countdown's onFinish.
        if (!isRecording)
            return;
        super.stopRecord(homeworkManager.getCurrentQuestion());
    }

    //seek转跳 对应record多媒体类题型
    private void seekToQuestion(long videoProgress) {
        // Scans questions in topic order, with i counting across all topics, and stops at the
        // first timed question whose stop is at or after the position. Example: stops of 3000 and
        // 6000 with progress 4500 give i = 1. If none matches, i equals the total question count,
        // which is what gotoQuestion receives.
        int i = 0;
        boolean find = false;
        for (Topic topic : homeworkManager.getHomework().topics) {
            for (Question question : topic.questions) {
                if (question.timeline != null && videoProgress <= question.timeline.stop) {
                    find = true;
                    break;
                }
                i++;
            }
            if (find)
                break;
        }
        homeworkManager.gotoQuestion(i);
        isSeekEvent = true;
        updateView();
    }

    //播放当前题，对应record多媒体类题型 播放视频 自动播放，针对视频录制
    private void playCurrentQuestion(boolean isAutoPlay) {
        // Audio is stopped so it does not overlap the video, which starts from this question's
        // timeline start.
        Question question = homeworkManager.getCurrentQuestion();
        if (question == null)
            return;
        mediaManager.stopPlayAudio();
        videoView.playVideoByPosition(question.timeline.start, 1, isAutoPlay);
    }

    //提交配音作业
    private void completeDubHomework() {
        // The right button is disabled while the homework is checked. A non-empty check message
        // restores the UI and stops; otherwise the mixed dub video is generated.
        showLoading(Utils.getApp().getString(R.string.st_string_id451), HwBaseActivity.STYLE_TRANSPARENT);
        getRightBtn().setEnabled(false);
        checkHwAsync((checkMsg) -> {
            if (StringUtils.isNotEmpty(checkMsg)) {
                showText(checkMsg);
                hideLoading();
                getRightBtn().setEnabled(true);
                return;
            }

            generateDubVideo();
        });
    }

    //生成配音视频
    private void generateDubVideo() {
        videoView.pauseVideo();
        // The Handler is created on the calling UI thread, so the worker thread's results are
        // posted back there. Mixing uses the first topic's video and the record path of its first
        // question. A non-empty path counts as success and opens the preview; an exception shows
        // its message.
        final Handler handler = new Handler();
        Thread workThread = new Thread(() -> {
            try {
                Topic topic = homework.topics.get(0);
                Question question = topic.questions.get(0);
                String videoPath = homeworkManager.getDownloadSavePath(topic.mediaUrl);
                String videoRecordPath = homeworkManager.getAnswerVideoRecordPath(topic, question);
                mediaManager.generateMixedDubVideo(videoPath, videoRecordPath, topic.questions);
                handler.post(() -> {
                    hideLoading();
                    getRightBtn().setEnabled(true);
                    if (StringUtils.isNotEmpty(videoRecordPath)) {
                        showText(Utils.getApp().getString(R.string.st_string_id452));
                        HwPreviewActivity.Start(HwContentActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id453));
                    }
                });
            } catch (Exception e) {
                handler.post(() -> {
                    hideLoading();
                    getRightBtn().setEnabled(true);
                    e.printStackTrace();
                    showText(e.getMessage());
                });
            }
        });
        workThread.start();
    }

    private void startRecordTimeTask() {
        Question nowQuestion = homeworkManager.getCurrentQuestion();
        // The window is the question's timeline span, e.g. start 12000 and stop 15500 give 3500
        // ms, or 5000 ms without a timeline. When dubConfig exists and speed change is supported,
        // dubConfig.recordLength is used instead.
        int recordTime = DEFAULT_RECORD_TIME;//ms
        if (nowQuestion != null && nowQuestion.timeline != null) {
            recordTime = nowQuestion.timeline.stop - nowQuestion.timeline.start;
        }

        int recordLength = nowQuestion.dubConfig != null && isSupportedChangeSpeed() ? (int) nowQuestion.dubConfig.recordLength : recordTime;

        recordLengthTextView.setVisibility(View.INVISIBLE);
        // Every 15 ms tick keeps the recording UI shown, marks isRecording, and keeps audio and
        // video stopped. Progress is the remaining share: 1750 ms left of 3500 gives 50 and the
        // text "1.75". When time runs out, the recording stops through stopRecord.
        countDownTimer = new CountDownTimer(recordLength, 15) {//每15ms回调一次
            public void onTick(long millisUntilFinished) {
                recordImageView.setVisibility(View.GONE);
                recordProgressBar.setVisibility(View.VISIBLE);
                recordProgressTextView.setVisibility(View.VISIBLE);
                isRecording = true;
                mediaManager.stopPlayAudio();
                videoView.pauseVideo();
                recordProgressBar.setProgress((int) (100f * millisUntilFinished / recordLength));
                recordProgressTextView.setText(String.format("%.2f", (millisUntilFinished * 1.0f) / 1000));
            }

            public void onFinish() {
                recordProgressBar.setProgress(0);
                recordProgressTextView.setText("0");
                stopRecord();
            }
        }.start();
        countDownTimer.start();
    }

    private void stopRecordTimeTask() {
        // Nulling the field makes a second call a no-op; RecordStopEvent calls this after every
        // recording.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //到达题目结束时间时暂停视频
    private void startPauseVideoTimeTask() {
        // Any previous timer is cancelled first, so only one poller runs. Every 10 ms the Timer
        // thread posts a check to the main looper. A playing video at or past the question's
        // timeline stop is paused, and playerPosition is set back to the question's start.
        stopPauseVideoTimeTask();
        final Handler handler = new Handler(Looper.getMainLooper());
        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    if (videoView.isPlaying()) {
                        if (homeworkManager.getCurrentQuestion().timeline != null && videoView.getCurPosition() >= homeworkManager.getCurrentQuestion().timeline.stop) {
                            videoView.pauseVideo();
                            videoView.playerPosition = homeworkManager.getCurrentQuestion().timeline.start;
                        }
                    }
                });
            }
        };

        videoTimer = new Timer();
        videoTimer.scheduleAtFixedRate(videoTimerTask, 0, 10);

    }

    private void stopPauseVideoTimeTask() {
        // The null checks let this run when nothing is scheduled, as onPause and each restart in
        // startPauseVideoTimeTask do.
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }

        if (videoTimerTask != null) {
            videoTimerTask.cancel();
            videoTimerTask = null;
        }
    }
}
