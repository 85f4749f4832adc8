/*
 * Keeps a two-level pager, topics outside and each topic's sentences inside, in step with the
 * shared homework manager's current question. Every way of moving first changes the manager and
 * then makes the pagers and the record bar follow it: a swipe, the prev/next buttons, an event
 * from the sentence pager, or the opening index. Code-driven topic changes set needJumpPage, so
 * onPageSelected keeps the chosen sentence instead of jumping to the topic's first one. Media
 * start and stop events switch the sentence view's playing state. An active recording blocks
 * navigation, backing out and event-driven playback, and onPause ends any recording in progress.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwVerticalTopicAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Read-aloud homework (type 10) in answer mode: one page per topic with its picture and a nested
 * pager of its sentences. The current sentence is played, recorded and scored through
 * HwBaseActivity's record bar; tapping the sentence plays it again. After submitting, the screen
 * plays back the answers without recording.
 */
public class HwVerticalReadActivity extends HwBaseActivity {

    /**
     * Extra key for the question index to open at; when it is absent the screen opens at index 0.
     */
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";

    private JazzyViewPager topicViewPager;
    private HwVerticalTopicAdapter verticalTopicAdapter;

    /**
     * Read from the intent once in onCreate and handed to the manager; after that, navigation
     * state lives in homeworkManager, not in this field.
     */
    private int questionIndex;
    // Set before a page change made by code, so onPageSelected keeps the chosen question
    private boolean needJumpPage;

    /**
     * Book-exercise entry: no question index is put in the intent, so onCreate starts at question
     * 0.
     */
    public static void Start(Context context, Homework homework) {
        Intent intent = GetBookExerciseIntent(context, HwVerticalReadActivity.class, homework);
        context.startActivity(intent);
    }

    public static void Start(Context context, StudentHomework studentHomework, Homework homework) {
        Start(context, studentHomework, homework, 0);
    }

    /**
     * questionIndex reaches homeworkManager.gotoQuestion unchanged in onCreate.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework, int questionIndex) {
        Intent intent = GetHomeworkIntent(context, HwVerticalReadActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        context.startActivity(intent);
    }

    /**
     * Posted by the sentence pager after it made its sentence the current question.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PlayVerticalQuestionEvent event) {
        // Ignored while recording, so a change of sentence never starts playback during a
        // recording.
        if (isRecording) {
            return;
        }
        // Stops the previous sentence's audio before the views refresh and the new sentence plays.
        mediaManager.stopPlayAudio();
        updateView();
        playOriginalQuestion();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PlayCurrentQuestionEvent event) {
        if (isRecording) {
            return;
        }
        // Unlike the sentence-change event, there is no stop and no view refresh here, because the
        // current question stays the same and is only played again.
        playOriginalQuestion();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
        // The adapter is still null if checkGotoTabFlag made onCreate return before the views were
        // built, and an event arriving then is skipped.
        if (verticalTopicAdapter != null) {
            verticalTopicAdapter.updateQuestionView(true);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        // Every stop event ends the animation and clears the sentence view's playing state.
        animManager.stopAnim();
        if (verticalTopicAdapter != null) {
            verticalTopicAdapter.updateQuestionView(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag is true no layout is set and no views exist, so everything below,
        // including the opening playback, is skipped.
        if (checkGotoTabFlag()) {
            return;
        }
        // Keeps the display awake for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hw_verticalread);
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        initView();

        // The manager must point at the question before the post below, because
        // locateByCurQuestion reads the topic and sentence from it.
        homeworkManager.gotoQuestion(questionIndex);
        // The pages attach first; then the pagers move to the current sentence and it plays.
        topicViewPager.post(() -> {
            locateByCurQuestion();
            playOriginalQuestion();
        });
    }

    @Override
    protected void onPause() {
        // Audio and any running recording end when the screen loses the foreground, for example
        // when the preview screen opens.
        if (mediaManager != null) {
            mediaManager.stopPlayAudio();
        }
        if (isRecording) {
            stopRecord(homeworkManager.getCurrentQuestion());
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through handleBackEvent and is consumed, so the system default never
        // finishes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isAnswering() {
        // Status 1 is the only value that enables recording and the submit header; any other
        // status gives the playback-only screen.
        return studentHomework.status == 1;
    }

    private void initView() {
        maskView = findViewById(R.id.hw_verticalread_mask);
        initHeaderView();
        initTopicViewPager();
        initRecordView();
    }

    private void initHeaderView() {
        addBackBtn().setOnClickListener(v -> handleBackEvent());
        // Outside answer mode the header has only the back button.
        if (!isAnswering()) {
            return;
        }
        // Like the other answer screens, the header opens the preview, which submits.
        getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id448));
        getRightTextView().setTextColor(getResources().getColor(R.color.white));
        getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
        getRightTextView().setOnClickListener(view -> {
            if (isRecording) {
                return;
            }
            // The button stays disabled until checkHwAsync calls back, so repeated taps can't
            // start several checks or open several previews.
            getRightTextView().setEnabled(false);
            showLoading(null, STYLE_TRANSPARENT);
            checkHwAsync(s -> {
                getRightTextView().setEnabled(true);
                hideLoading();
                // A non-empty string from the check is a message that is shown and blocks the
                // preview; an empty or null one lets the homework go to preview.
                if (StringUtils.isNotEmpty(s)) {
                    showText(s);
                } else {
                    mediaManager.stopPlayAudio();
                    HwPreviewActivity.Start(HwVerticalReadActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                }
            });
        });
    }

    private void initTopicViewPager() {
        topicViewPager = findViewById(R.id.hw_verticalread_topic_viewpager);
        verticalTopicAdapter = new HwVerticalTopicAdapter(this, topicViewPager);
        topicViewPager.setAdapter(verticalTopicAdapter);
        topicViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any topic change, whether by swipe or by code, first stops the sentence that is
                // playing.
                mediaManager.stopPlayAudio();
                // Set by locateByCurQuestion: the manager already points at the chosen sentence,
                // so only the sentence pager and the views follow it, with no gotoTopic and no
                // playback here.
                if (needJumpPage) {
                    needJumpPage = false;
                    verticalTopicAdapter.updateQuestionPosition(homeworkManager.getCurQuestionIndex());
                    updateView();
                } else {
                    // A swipe moves to the first sentence of the new topic and plays it
                    homeworkManager.gotoTopic(position, true);
                    verticalTopicAdapter.updateQuestionPosition(homeworkManager.getCurQuestionIndex());
                    updateView();
                    playOriginalQuestion();
                }
            }
        });
    }

    private void initRecordView() {
        recordImageView = findViewById(R.id.hw_record_btn);
        playAnswerImageView = findViewById(R.id.hw_record_play);
        scoreImageView = findViewById(R.id.hw_record_score_img);
        scoreTextView = findViewById(R.id.hw_record_score_text);
        scoreContentTextView = findViewById(R.id.hw_record_score_content_text);
        recordLengthTextView = findViewById(R.id.hw_record_length);
        kdxfTextView = findViewById(R.id.hw_record_kdxf_text);
        skipQuestionTagIv = findViewById(R.id.skip_question_tag_iv);
        checkToolRl = findViewById(R.id.check_tool_rl);
        prevBtn = findViewById(R.id.hw_record_prev_btn);
        nextBtn = findViewById(R.id.hw_record_next_btn);
        ((TextView) prevBtn).setText(Utils.getApp().getString(R.string.hw_prev_question));
        ((TextView) nextBtn).setText(Utils.getApp().getString(R.string.hw_next_question));

        // INVISIBLE rather than GONE keeps the record bar's layout the same in both modes.
        recordImageView.setVisibility(isAnswering() ? View.VISIBLE : View.INVISIBLE);
        recordImageView.setOnClickListener(v -> {
            // The click is ignored outside answer mode even if the button happens to be visible.
            if (isAnswering()) {
                recordEvent(v, homeworkManager.getCurrentQuestion());
            }
        });
        playAnswerImageView.setOnClickListener(v -> playAnswerEvent(homeworkManager.getCurrentQuestion()));
        prevBtn.setOnClickListener(v -> {
            // Fast repeat taps, an active recording and being on the first question each block the
            // move; the manager changes first and the pagers then follow it.
            if (ViewUtils.isFastClick() || isRecording || homeworkManager.isFirstQuestion()) {
                return;
            }
            homeworkManager.prevQuestion();
            locateByCurQuestion();
        });
        nextBtn.setOnClickListener(v -> {
            if (ViewUtils.isFastClick() || isRecording || homeworkManager.isLastQuestion()) {
                return;
            }
            homeworkManager.nextQuestion();
            locateByCurQuestion();
        });
    }

    /**
     * Moves the topic pager to the current topic, then its sentence pager to the current sentence;
     * the sentence pager's page change plays the sentence.
     */
    private void locateByCurQuestion() {
        // Audio stops before the move, so the old sentence can't keep playing while the pager
        // changes page.
        mediaManager.stopPlayAudio();
        int topicIndex = homeworkManager.getCurTopicIndex();
        // Example: the pager is on item 2 and the manager is at topic 3, so needJumpPage is set
        // and setCurrentItem(3) fires onPageSelected, which updates the sentence pager; if the
        // manager is on topic 2 itself no page change fires, so the sentence pager is updated
        // directly here.
        if (topicIndex != topicViewPager.getCurrentItem()) {
            needJumpPage = true;
            topicViewPager.setCurrentItem(topicIndex);
        } else {
            verticalTopicAdapter.updateQuestionPosition(homeworkManager.getCurQuestionIndex());
            updateView();
        }
    }

    /**
     * Shared refresh for every navigation path: the head view first, then the record bar and the
     * prev/next buttons for the current question.
     */
    private void updateView() {
        Question question = homeworkManager.getCurrentQuestion();
        updateHeadView();
        // With no current question only the header refreshes; the record bar and the buttons keep
        // their previous state.
        if (question == null) {
            return;
        }
        updateRecordView(question);
        // Hidden again after updateRecordView on every refresh, so playback-only mode never shows
        // the record button, whatever that call sets.
        if (!isAnswering()) {
            recordImageView.setVisibility(View.INVISIBLE);
        }
        // On the first question prev is hidden and on the last next is hidden; a homework with a
        // single question hides both.
        prevBtn.setVisibility(homeworkManager.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
        nextBtn.setVisibility(homeworkManager.isLastQuestion() ? View.INVISIBLE : View.VISIBLE);
    }

    private void handleBackEvent() {
        // Leaving mid-recording would drop the recording being scored
        if (isRecording) {
            return;
        }
        // Outside answer mode back leaves at once, without a prompt.
        if (!isAnswering()) {
            mediaManager.stopPlayAudio();
            finish();
            return;
        }
        // The prompt text depends on localFromType: null or any value other than 2 takes one
        // string, and 2 takes the other.
        String content = studentHomework.localFromType == null || studentHomework.localFromType != 2
                ? Utils.getApp().getString(R.string.st_string_id325) : Utils.getApp().getString(R.string.st_string_id445);
        // Only the confirm action stops audio and finishes; cancel passes null and leaves the
        // screen as it is.
        DialogUtils.showConfirmCancelDialog(mActivity, content, v -> {
            mediaManager.stopPlayAudio();
            finish();
        }, null);
    }
}
