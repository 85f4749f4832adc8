/*
 * Runs the click-read screen for assigned homework (mode 1) or book practice (mode 2): it hosts a
 * HwClickReadFragment of page images, plays audio for the selected question and keeps the bottom
 * bar (prev/next, play, record, re-record, start) in step with the current topic and question held
 * by homeworkManager. Event-bus events for a chosen question, a play and a refresh all lead to
 * homeworkManager.gotoQuestion, playAudioForQuestion, updateNavButtons, updatePageIndicator or a
 * fragment refresh. Within mode 1, studentHomework.status picks the controls: status 1 shows
 * recording controls, and 2 or 3 shows playback. A mask view is hidden by hideMaskIfDone, directly
 * or through hideMaskTask on handler, and onPause, onStop and isStopped stop audio, recording and
 * that task. onCreate must run initData before initViews, because mode is set in initData and read
 * when the fragment and buttons are set up.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.event.QuestionRequests.ClickReadPlayEvent;
import com.zalbevia.student.event.QuestionRequests.ClickReadQuestionEvent;
import com.zalbevia.student.event.QuestionRequests.ClickReadRefreshEvent;
import com.zalbevia.student.fragment.HwClickReadFragment;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HwClickReadActivity extends HwBaseActivity {

    int lastState;
    /**
     * 1 for assigned homework and 2 for book practice; set once in initData and read to choose the
     * title, bottom buttons and which audio plays.
     */
    int mode;

    HwClickReadFragment clickReadFragment;

    boolean finishing;
    /**
     * True between onStop and the next onResume; while it is set, hideMaskIfDone does nothing, so
     * no mask task is posted for a stopped screen.
     */
    boolean isStopped;
    /**
     * Question to open first, from the intent extra "INTENT_QUESTION_INDEX"; the default 0 means
     * no jump in onCreate.
     */
    private int questionIndex;
    private View startHwContainer;
    private TextView startHwText;

    Handler handler;

    /* 遮罩相关 */
    boolean maskShown;
    /**
     * Shown over the page while maskShown is true; hideMaskIfDone and onPause hide it again and
     * clear the flag.
     */
    View maskView;
    /**
     * Posted on handler with a 1000 ms delay by hideMaskIfDone and removed in onStop.
     */
    Runnable hideMaskTask;
    /* 底部视图 */
    RelativeLayout bottomLayout;
    ImageView recordImage;
    TextView recordText; // 录音文字未使用
    View recordContainer;
    View reRecordContainer;
    TextView prevButton;
    TextView nextButton;
    ImageView playButton; // 播放键
    /**
     * topics, selectedIndex and currentTopic are filled by openContent just before
     * HwContentActivity is opened; selectedIndex stays null when the current topic has no
     * questions.
     */
    public List<Topic> topics;
    public Integer selectedIndex;
    public Topic currentTopic;

    /**
     * Opens the screen for a book exercise, built without a student homework.
     */
    public static void start(Context ctx, Homework homework) {
        ctx.startActivity(GetBookExerciseIntent(ctx, HwClickReadActivity.class, homework));
    }

    /**
     * Opens the screen for an assigned homework together with the student's copy of it.
     */
    public static void start(Context ctx, StudentHomework studentHomework, Homework homework) {
        ctx.startActivity(GetHomeworkIntent(ctx, HwClickReadActivity.class, studentHomework, homework));
    }

    /**
     * A question was chosen on the page: it becomes current, its audio plays, and the title and
     * fragment redraw; in mode 2 the prev/next and bottom controls are left as they were.
     */
    @Subscribe
    public void onEventMainThread(ClickReadQuestionEvent event) {
        Question question = event.getQuestion();
        homeworkManager.gotoQuestion(question);
        playAudioForQuestion();
        if (mode != 2)
            updateNavButtons();
        updatePageIndicator();
        clickReadFragment.refresh(true);
    }

    /**
     * The fragment is redrawn only while the mask is shown, but the bottom controls are refreshed
     * on every play event.
     */
    @Subscribe
    public void onEventMainThread(ClickReadPlayEvent event) {
        if (maskShown)
            clickReadFragment.refresh(true);
        updateNavButtons();
    }

    /**
     * Acts only while the mask is up, letting hideMaskIfDone either drop it or check again later.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickReadRefreshEvent event) {
        if (maskShown)
            hideMaskIfDone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag reports true, creation ends before the layout, data or views are
        // set up.
        if (checkGotoTabFlag()) {
            return;
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hwclickread);
        // initData goes first because mode and hideMaskTask, which it sets, are read by
        // initFragment and setupBottomButton.
        initData();
        initViews();
        // 从指定的题目开始
        if (questionIndex != 0) {
            homeworkManager.gotoQuestion(questionIndex);
            clickReadFragment.scheduleScroll(questionIndex, homeworkManager.getCurTopicIndex());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume redraws title, page background and buttons, so changes made in
        // HwContentActivity show on return.
        refresh();
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 全局停音
        mediaManager.stopPlayAudio();
        // 遮罩
        if (maskShown) {
            // Leaving the screen clears the mask the same way the last-question branch of
            // hideMaskIfDone does: play button deselected, fragment ready, buttons refreshed.
            maskShown = false;
            maskView.setVisibility(View.GONE);
            // 取消页面中心播放按钮
            playButton.setSelected(false);
            clickReadFragment.setReady(true);
            updateNavButtons();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any recording is stopped before isStopped is set, and the pending mask task is dropped
        // so it cannot run on a stopped screen.
        cancelTasks();
        isStopped = true;
        handler.removeCallbacks(hideMaskTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped again here as well as in onPause.
        mediaManager.stopPlayAudio();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so leaving goes through confirmExit; the method still
        // returns false for that key.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    /**
     * Ends a recording still running when the screen stops.
     */
    private void cancelTasks() {
        // Only a recording marked by the inherited isRecording flag is stopped; the flag is
        // cleared first and the record image deselected.
        if (isRecording) {
            isRecording = false;
            mediaManager.stopRecordAudio(null);
            recordImage.setSelected(false);
        }
    }

/* 初始化区 */

    private void initData() {
        handler = new Handler();
        questionIndex = getIntent().getIntExtra("INTENT_QUESTION_INDEX", 0);
        // Created once here so onStop and hideMaskIfDone always post and remove the same Runnable
        // instance.
        hideMaskTask = new HwClickReadMaskRunnable(this);
        // Book practice (no student homework of its own) is mode 2, assigned homework mode 1.
        mode = studentHomework.resolveIsFromLocalBook() ? 2 : 1;
        // The title stays empty until updatePageIndicator writes the page count.
        setTitle((String) null);
    }

    private void initViews() {
        initFragment();
        setupBottomButton();
        bindViews();
    }

    private void initFragment() {
        // The fragment comes from the inflated layout, so setContentView must already have run.
        clickReadFragment = (HwClickReadFragment) getSupportFragmentManager().findFragmentById(
                R.id.clickread_frag_click);
        clickReadFragment.setPageChangeListener(new HwClickReadPageChangeListener(this));
        clickReadFragment.setMode(mode);
    }

    @SuppressWarnings("deprecation") // for getColor
    private void setupBottomButton() {
        // Book practice shows the right-hand button only when gotoExerciseMode is set, labelled
        // with its name.
        if (mode == 2) {
            if (gotoExerciseMode != null) {
                getRightTextView().setBackgroundResource(
                        R.drawable.shape_fiveradius_blue);
                getRightTextView().setText(gotoExerciseMode.name);
                getRightTextView().setTextColor(getResources().getColor(R.color.white));
                getRightTextView().setOnClickListener(new HwClickReadActionClickListener(this));
            }
        } else {
            // set bottom button for normal mode
            if (Boolean.TRUE.equals(homework.enableAutoEvaluation)) {
                if (studentHomework.status != 1) {
                    getRightTextView()
                            .setBackgroundResource(
                                    R.drawable.shape_fiveradius_blue);
                    getRightTextView().setText("查看测评");
                    getRightTextView().setTextColor(getResources().getColor(R.color.white));
                    getRightTextView().setOnClickListener(new HwClickReadEvaluationClickListener(this));
                } else {
                    getRightTextView().setVisibility(View.GONE);
                }
            } else if (studentHomework.status == 1) {
                getRightTextView().setText("提交");
                getRightTextView().setOnClickListener(new HwClickReadSubmitClickListener(this));
            }
        }
        // The back button is wired in every mode.
        addBackBtn().setOnClickListener(new HwClickReadLeftClickListener(this));
    }

    private void bindViews() {

        playButton = (ImageView) findViewById(R.id.clickread_playbtn);
        playButton.setOnClickListener(new HwClickReadPlayClickListener(this));

        recordContainer = findViewById(R.id.clickread_record_container);
        recordImage = (ImageView) findViewById(R.id.clickread_record_img);
        recordText = (TextView) findViewById(R.id.clickread_record_text);
        recordContainer.setOnClickListener(new HwClickReadRecordClickListener(this));

        reRecordContainer = findViewById(R.id.clickread_rerecord_container);
        reRecordContainer.setOnClickListener(new HwClickReadReRecordClickListener(this));

        prevButton = (TextView) findViewById(R.id.clickread_prevbtn);
        prevButton.setOnClickListener(new HwClickReadPrevClickListener(this));
        nextButton = (TextView) findViewById(R.id.clickread_nextbtn);
        nextButton.setOnClickListener(new HwClickReadNextClickListener(this));

        maskView = findViewById(R.id.clickread_mask);
        bottomLayout = (RelativeLayout) findViewById(R.id.clickread_bottom);

        startHwContainer = findViewById(R.id.clickread_starthw_container);
        startHwContainer.setOnClickListener(new HwClickReadStartHwClickListener(this));
        startHwText = (TextView) findViewById(R.id.clickread_starthw_text);
        // The start label depends only on whether a student homework exists.
        if (studentHomework != null) {
            startHwText.setText("开始作业");
        } else {
            startHwText.setText("开始练习");
        }

    }

    /* 刷新逻辑区 */
    final void refresh() {
        updatePageIndicator();
        loadPageImage();
        updateNavButtons();
        clickReadFragment.refresh(true);

    }

    /**
     * Mode 1 with status 1 only attaches a title click listener; every other case writes
     * "current/total", e.g. topic index 2 of 5 topics gives "3/5".
     */
    final void updatePageIndicator() {
        if (mode == 1) {
            if (studentHomework.status == 1) {
                getTitleTextView().setOnClickListener(new HwClickReadTitleClickListener(this));
            } else {
                setTitle((homeworkManager.getCurTopicIndex() + 1) + "/" + homeworkManager.getTopicList().size());
            }
        } else {
            setTitle((homeworkManager.getCurTopicIndex() + 1) + "/" + homeworkManager.getTopicList().size());
        }
    }

    public void updateNavButtons() {
        // 上一页
        if (homeworkManager.isFirstTopic() && homeworkManager.isFirstQuestion()) {
            prevButton.setTextColor(getResources().getColor(R.color.gray_a));
            prevButton.setClickable(false);
        } else {
            prevButton.setTextColor(getResources().getColor(R.color.blue_c));
            prevButton.setClickable(true);
        }
        // 下一页
        if (homeworkManager.isLastTopic() && homeworkManager.isLastQuestion()) {
            nextButton.setTextColor(getResources().getColor(R.color.gray_a));
            nextButton.setClickable(false);
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.blue_c));
            nextButton.setClickable(true);
        }

        if (mode == 1) {
            // Statuses 2 and 3 never show recording; play is shown only when a question is
            // selected.
            if (studentHomework.status == 2
                    || studentHomework.status == 3) {
                // 区分做过未做过
                if (homeworkManager.getCurrentQuestion() == null) {
                    recordContainer.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                } else {
                    recordContainer.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Other statuses show the start button under auto-evaluation and the record button
                // otherwise; the checks below may then hide the record button again.
                if (Boolean.TRUE.equals(homework.enableAutoEvaluation)) {
                    startHwContainer.setVisibility(View.VISIBLE);
                    recordContainer.setVisibility(View.GONE);
                } else {
                    startHwContainer.setVisibility(View.GONE);
                    recordContainer.setVisibility(View.VISIBLE);
                }
                playButton.setVisibility(View.GONE);
                // 区分一个题点过没有
                if (homeworkManager.getCurrentQuestion() == null) {
                    recordContainer.setVisibility(View.GONE); // disabled
                    reRecordContainer.setVisibility(View.GONE); // disabled
                } else {
                    String record = homeworkManager.getCurrentAnswerAudioRecordPath();
                    // A null path keeps the visibility chosen above; a path whose file is missing
                    // shows record, and an existing file shows re-record.
                    if (record != null) {
                        File file = new File(record);
                        if (file == null || !file.exists()) { // 没点过
                            recordContainer.setVisibility(View.VISIBLE);
                            reRecordContainer.setVisibility(View.GONE); // disabled
                        } else {
                            recordContainer.setVisibility(View.GONE); // disabled
                            reRecordContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        } else if (mode == 2) {

            // Book practice shows play and hides record and start.
            playButton.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.GONE);
            startHwContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 设置当前题目点读框的背景
     */
    private void loadPageImage() {
        // Only mode 1 changes the question's background: finished for statuses 2 and 3, and for
        // other statuses finished only when the recording file exists.
        if (mode == 1) {
            if (studentHomework.status == 2
                    || studentHomework.status == 3) {
                if (homeworkManager.getCurrentQuestion() != null) {
                    clickReadFragment.setItemBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                }
            } else {
                // 默认样式
                if (homeworkManager.getCurrentAnswerAudioRecordPath() == null) {
                    if (homeworkManager.getCurrentQuestion() != null) {
                        clickReadFragment.setItemBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                    }
                } else {
                    File record = new File(homeworkManager.getCurrentAnswerAudioRecordPath());
                    if (record == null || !record.exists()) {
                        // 没点的样式
                        clickReadFragment.setItemBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                    } else {
                        // 点过了的样式
                        clickReadFragment.setItemBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                    }
                }
            }
        }
    }

    /* 点读mode的逻辑区 */
    final void playAudioForQuestion() {
        // Mode 2 plays the question audio; status 1 plays the student's recording when its file
        // exists and the question audio otherwise; any other status plays the downloaded answer.
        if (mode == 2)
            playQuestionAudio();
        else {
            if (studentHomework.status == 1) {
                // 有录音则播放录音，否则播放题目音频
                String record = homeworkManager.getCurrentAnswerAudioRecordPath();
                // An empty path counts the same as no recording.
                if (record == null || record.length() < 1) {
                    playQuestionAudio();
                } else {
                    File audio = new File(record);
                    if (audio == null || !audio.exists()) {
                        playQuestionAudio();
                    } else {
                        playRecordedAudio();
                    }
                }
            } else {
                playTopicAudio();
            }
        }
    }

    /**
     * Playback of the question's downloaded audio file uses its timeline; with no question or no
     * audio URL, playback is stopped instead, and a failed start shows a message.
     */
    private void playQuestionAudio() {
        Question q = homeworkManager.getCurrentQuestion();
        if (q != null && q.audioUrl != null) {
            if (!mediaManager.startPlayAudio(
                    homeworkManager.getDownloadSavePath(q.audioUrl),
                    q.timeline))
                showText("音频播放失败");
        } else {
            mediaManager.stopPlayAudio();
        }
    }

    /**
     * Plays the current answer recording when a path exists; otherwise nothing happens.
     */
    final void playRecordedAudio() {
        if (homeworkManager.getCurrentAnswerAudioRecordPath() != null) {
            if (!mediaManager.startPlayAudio(homeworkManager.getCurrentAnswerAudioRecordPath()))
                showText("音频播放失败");
        }
    }

    /**
     * Plays the downloaded answer audio when it exists; otherwise nothing happens.
     */
    private void playTopicAudio() {
        if (homeworkManager.getDownloadedAnswerPath() != null) {
            if (!mediaManager.startPlayAudio(homeworkManager.getDownloadedAnswerPath()))
                showText("音频播放失败");
        }
    }

    /* ------------事件处理区------------- */
    final void hideMaskIfDone() {
        if (isStopped) {
            return;
        }
        // On the last question of the last topic the mask is removed at once; otherwise
        // hideMaskTask is posted to run after 1000 ms.
        if (homeworkManager.isLastTopic() && homeworkManager.isLastQuestion()) {
            maskShown = false;
            maskView.setVisibility(View.GONE);
            // 取消页面中心播放按钮
            playButton.setSelected(false);
            clickReadFragment.setReady(true);
            updateNavButtons();
        } else {
            handler.postDelayed(hideMaskTask, 1000);
        }
    }

    /**
     * Stops playback, stores the current topic, the homework's topic list and the selected
     * question index in the public fields, then opens HwContentActivity at the current question
     * index, using the exercise variant in mode 2.
     */
    final void openContent() {

        mediaManager.stopPlayAudio();
        // 拿到当前的topic，Index，整个列表
        currentTopic = homeworkManager.getCurrentTopic();
        topics = homework.topics;
        // no question, don't do select
        if (currentTopic.questions == null || currentTopic.questions.size() <= 0) {
            selectedIndex = null;
        } else {
            selectedIndex = homeworkManager.getCurrentQuestionIndex();
        }
        if (mode == 2) {
            HwContentActivity.StartExercise(this,
                    homework, homeworkManager.getCurrentQuestionIndex());
        } else {

            HwContentActivity.StartHomework(this,
                    studentHomework, homework, homeworkManager.getCurrentQuestionIndex());
        }
    }

    final void confirmExit() {
        // A confirmation is asked only for assigned homework in status 1; every other case
        // finishes at once.
        if (studentHomework != null && 1 == mode
                && studentHomework.status == 1) {
            showConfirmDialog("本次任务还未完成，确认退出？", new HwClickReadExitConfirmListener(this));
        } else {
            finish();
        }

    }

}
