/*
 * Keeps a pager of page-image fragments and a word label in step with the shared homework
 * manager's current question. Each way of moving first changes the manager: a box tap reported as
 * a QuestionClicked event, a swipe, the prev/next buttons, the opening index, or a return to this
 * screen. locateByCurQuestion or onPageSelected then brings the pager, the text, the record bar
 * and the fragment's highlighted box to that question. needJumpPage marks code-driven page changes
 * so the chosen question survives onPageSelected. The fragments reach back through the
 * ClickReadActivityInterface methods for the pager and the recording flag.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.ClickReadFragAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.ClickReadItemFragment;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.ScrollableViewPager;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Click-read homework (type 6) in answer mode: a pager of the topics' page images with a box per
 * question. Tapping a box makes it the current question and plays its original sound; the record
 * bar below records and scores the current question through HwBaseActivity. Once the homework is
 * submitted, or when opened only to preview a question, the same screen plays the answers without
 * recording.
 */
public class NewClickReadActivity extends HwBaseActivity implements ClickReadItemFragment.ClickReadActivityInterface {

    /**
     * Extra key for the opening question index; when it is absent the screen opens at 0.
     */
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    /**
     * Extra key for the preview-only flag; when it is absent the flag is false.
     */
    private static final String INTENT_ONLY_PREVIEW = "INTENT_ONLY_PREVIEW";

    public ScrollableViewPager viewPager;
    private ClickReadFragAdapter viewPagerAdapter;
    private TextView wordTextView;

    private int questionIndex;
    // Set before a page change made by code, so onPageSelected keeps the chosen question
    private boolean needJumpPage;
    // Opened from a report card to look at one question: no recording or submitting
    private boolean onlyPreview;

    /**
     * Book-exercise entry: no question index and no preview flag are put, so the screen opens at
     * question 0 with onlyPreview false.
     */
    public static void StartExercise(Context context, Homework homework) {
        Intent intent = GetBookExerciseIntent(context, NewClickReadActivity.class, homework);
        context.startActivity(intent);
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework) {
        StartHomework(context, studentHomework, homework, 0, false);
    }

    /**
     * onlyPreview true turns off recording and the submit header even when the homework status
     * would allow answering.
     */
    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int questionIndex, boolean onlyPreview) {
        Intent intent = GetHomeworkIntent(context, NewClickReadActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        intent.putExtra(INTENT_ONLY_PREVIEW, onlyPreview);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.QuestionClicked event) {
        Question question = event.getData();
        // A tap is dropped while recording or when the event carries no question, so the current
        // question can't change under a recording.
        if (question == null || isRecording) {
            return;
        }
        mediaManager.stopPlayAudio();
        // Unlike prev/next, no locateByCurQuestion follows, so the pager stays on its current page
        // and only the views refresh.
        homeworkManager.gotoQuestion(question);
        updateView();
        // noPlayOriginSound lets the sender select a question silently; otherwise the original
        // sound plays at once.
        if (!event.noPlayOriginSound) {
            playOriginalQuestion();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        // Only the animation stops here; the highlighted box is left as it is.
        animManager.stopAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkGotoTabFlag()) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_clickread);
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        onlyPreview = getIntent().getBooleanExtra(INTENT_ONLY_PREVIEW, false);
        initView();

        // The manager must point at the question before the post below, because
        // locateByCurQuestion reads the topic from it.
        homeworkManager.gotoQuestion(questionIndex);
        // The pager and its fragments attach first; then the pager moves to the question's page.
        viewPager.post(this::locateByCurQuestion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getWidth() > 0 skips the first resume, before layout, when the post from onCreate does
        // this work; the null checks skip the path where checkGotoTabFlag left no views.
        if (viewPager != null && viewPagerAdapter != null && viewPager.getWidth() > 0) {
            // Another screen (preview, report card) may have moved the manager meanwhile
            viewPagerAdapter.notifyDataSetChanged();
            locateByCurQuestion();
        }
    }

    @Override
    protected void onPause() {
        // A recording still running when the screen loses the foreground is stopped on the current
        // question.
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isAnswering() {
        // onlyPreview overrides status 1, so previewing an unfinished homework is still
        // playback-only.
        return studentHomework.status == 1 && !onlyPreview;
    }

    private void initView() {
        maskView = findViewById(R.id.clickread_mask);
        wordTextView = findViewById(R.id.clickread_text);
        initHeaderView();
        initViewPager();
        initRecordView();
    }

    private void initHeaderView() {
        addBackBtn().setOnClickListener(v -> handleBackEvent());
        // Outside answer mode, including preview-only mode, the header has only the back button.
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
                    HwPreviewActivity.Start(NewClickReadActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                }
            });
        });
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.clickread_view_pager);
        viewPagerAdapter = new ClickReadFragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Set by locateByCurQuestion: the manager already points at the chosen question,
                // so nothing moves it here; neither branch plays the original sound.
                if (needJumpPage) {
                    needJumpPage = false;
                } else {
                    // A swipe moves to the first question of the new page
                    mediaManager.stopPlayAudio();
                    homeworkManager.gotoTopic(position, true);
                }
                // Both branches end here, and updateView also highlights the current box in the
                // fragment at the manager's topic index.
                updateView();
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
            // move; audio stops before the manager changes.
            if (ViewUtils.isFastClick() || isRecording || homeworkManager.isFirstQuestion()) {
                return;
            }
            mediaManager.stopPlayAudio();
            homeworkManager.prevQuestion();
            locateByCurQuestion();
        });
        nextBtn.setOnClickListener(v -> {
            if (ViewUtils.isFastClick() || isRecording || homeworkManager.isLastQuestion()) {
                return;
            }
            mediaManager.stopPlayAudio();
            homeworkManager.nextQuestion();
            locateByCurQuestion();
        });
    }

    /**
     * Moves the pager to the current question's topic; on the same page only the views update.
     */
    private void locateByCurQuestion() {
        int topicIndex = homeworkManager.getCurTopicIndex();
        // Example: the pager is on item 0 and the manager is now at topic 1, so needJumpPage is
        // set and setCurrentItem(1) fires onPageSelected, which calls updateView; if that topic is
        // already shown no page change fires, so updateView runs directly.
        if (topicIndex != viewPager.getCurrentItem()) {
            needJumpPage = true;
            viewPager.setCurrentItem(topicIndex);
        } else {
            updateView();
        }
    }

    private void updateView() {
        Question question = homeworkManager.getCurrentQuestion();
        updateHeadView();
        // With no current question the label shows a fixed string and the rest of the screen keeps
        // its last state.
        if (question == null) {
            wordTextView.setText(Utils.getApp().getString(R.string.st_string_id323));
            return;
        }
        // Shows the question's foreign text, or its native text when the foreign text is null or
        // empty.
        wordTextView.setText(StringUtils.isNotEmpty(question.foreignText) ? question.foreignText : question.nativeText);
        updateRecordView(question);
        if (!isAnswering()) {
            recordImageView.setVisibility(View.INVISIBLE);
        }
        prevBtn.setVisibility(homeworkManager.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
        nextBtn.setVisibility(homeworkManager.isLastQuestion() ? View.INVISIBLE : View.VISIBLE);
        // The fragment is looked up at the manager's topic index, which matches the pager's target
        // page in both onPageSelected branches; the cast expects every page of
        // ClickReadFragAdapter to be a ClickReadItemFragment.
        ClickReadItemFragment fragment = (ClickReadItemFragment) viewPagerAdapter.instantiateItem(viewPager, homeworkManager.getCurTopicIndex());
        fragment.updateCurrentZoomView(true);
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

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean getIsAutoPlay() {
        // Auto-play is reported as off on every call from this screen.
        return false;
    }

    @Override
    public boolean getIsClickReadRecording() {
        // Returns the base class's live recording flag, read on every call rather than cached.
        return isRecording;
    }
}
