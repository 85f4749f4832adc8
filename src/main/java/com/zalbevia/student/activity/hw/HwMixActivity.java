/*
 * Runs a mixed-homework screen where each homework topic is a page of a ScrollableViewPager
 * holding a MixScrollFragment. Page changes, the bottom buttons and EventBus events all go through
 * the shared homeworkManager. Its current topic index decides which fragment currentFragment
 * points at, so refreshCurrentPage must run after any topic change before answer state or
 * confirmation reaches the fragment. Audio, video and the recorder are stopped or paused on page
 * changes, on media events and in onStop. On submit, the homework check runs first; only an empty
 * result copies selections and blank fills into each question's Answer and opens the completion
 * dialog.
 */
package com.zalbevia.student.activity.hw;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalbevia.common.AlertDialogHelper;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.pager.TopicPagerAdapter;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.fragment.mix.MixScrollFragment;
import com.zalbevia.student.manager.Recorder;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.view.ScrollableViewPager;
import com.zalbevia.view.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class HwMixActivity extends HwBaseActivity {
    /**
     * Read from the INTENT_QUESTION_INDEX extra; 0 means stay on the first page and skip the
     * initial jump in onCreate.
     */
    private int questionIndex;
    private View answerContainer;
    private TextView answerRightView;
    private TextView answerAnalysisView;
    private ImageView answerCloseView;
    private TopicPagerAdapter topicPagerAdapter;

    /**
     * Page fragment for the manager's current topic, reassigned by refreshCurrentPage; answer
     * state, confirmation and continueAnswer are all forwarded to it.
     */
    private MixScrollFragment currentFragment;
    private Question currentQuestion;
    private ScrollableViewPager viewPager;
    private Recorder recorder;
    /**
     * Cleared by the next and confirm buttons and by media events whose type is not 1; if it is
     * still true when a LessonStopEvent arrives, the current fragment is told to continue
     * answering.
     */
    public boolean answerPending;

    /**
     * Every entry is paused on page changes and media events, and is paused and released in
     * onStop.
     */
    public List<VideoView> videoViews;

    View confirmButton;

    /**
     * Any exception, such as a null question or data of another type, is only logged, and
     * applyAnswerState is then skipped.
     */
    @Subscribe
    public void onEventMainThread(final Events.QuestionLoadedEvent event) {
        try {
            currentQuestion = (Question) event.getData();
            Log.d("HwMixActivity", "cur question id:" + currentQuestion.id);

            applyAnswerState(false);
        } catch (Exception ex) {
            Log.d("HwMixActivity", String.valueOf(ex.getMessage()));
        }
    }

    @Subscribe
    public void onEventMainThread(final Events.QuestionClearedEvent event) {
        currentQuestion = null;
        applyAnswerState(true);
    }


    @Subscribe
    public void onEventMainThread(final Events.RefreshEvent event) {
        updateHeadView();
    }

    @Subscribe
    public void onEventMainThread(final Events.MediaEvent event) {
        try {
            Media media = (Media) event.getData();
            // Type 1 pauses every video. Any other type stops audio, clears answerPending and
            // pauses every video except the one carried by the event, so only that one keeps
            // playing.
            if (media.type == 1) {
                if (videoViews.size() > 0) {
                    for (VideoView vv : videoViews) {
                        vv.pause();
                    }
                }
            } else {
                mediaManager.stopPlayAudio();
                answerPending = false;
                if (videoViews.size() > 0) {
                    for (VideoView vv : videoViews) {
                        //播放video的时候，暂停其他video
                        if (!vv.equals(media.videoView)) {
                            vv.pause();
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Subscribe
    public void onEventMainThread(final Events.LessonStopEvent event) {
        // The recorder is stopped before the fragment is asked to continue, so a pending answer
        // resumes only after recording has ended.
        recorder.stop();

        if (answerPending) {
            currentFragment.continueAnswer();
        }
    }

    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this check returns true, the activity returns before any layout or field is set up.
        if(checkGotoTabFlag()){
            return;
        }

        setContentView(R.layout.activity_hwmix);

        initData();
        initViews();

        // A nonzero index makes the manager jump to that question, and the pager then follows the
        // manager's topic index; if the page changes, onPageSelected re-syncs the manager and
        // currentFragment.
        if (questionIndex != 0) {
            homeworkManager.gotoQuestion(questionIndex);
            viewPager.setCurrentItem(homeworkManager.getCurTopicIndex());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (videoViews != null) {
            for (VideoView vv : videoViews) {
                vv.pause();
                vv.releasePlayer();
            }
        }

        // An active recording is stopped against the manager's current question so it does not
        // keep running while the screen is hidden.
        if (isRecording) {
            //其他过程直接stop
            stopRecord(homeworkManager.getCurrentQuestion());
        }

        mediaManager.stopPlayAudio();
        recorder.release();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always routed to confirmExit and returns without calling super, so only
        // confirmExit decides whether the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Status 1 asks for confirmation first, and localFromType 2 only changes the prompt's
        // wording; any other status finishes at once.
        if (studentHomework.status == 1) {
            //未完成
            String msg = "本次任务还未完成，确认退出？";
            if (studentHomework.localFromType.intValue() == 2) {
                msg = "本次作品还未完成，确认退出？";
            }

            AlertDialogHelper.showConfirmDialog(mActivity, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mediaManager.stopPlayAudio();
                    finish();
                }
            }, null);


        } else {
            finish();
        }
    }


    private void initData() {
        this.inflater = LayoutInflater.from(this);

        questionIndex = getIntent().getIntExtra("INTENT_QUESTION_INDEX", 0);

        videoViews = new ArrayList<>();
        recorder = Recorder.getInstance(this);

    }

    private void initViews() {
        initActionButtons();
        initViewPager();
        initBottomButtons();
        initAnswerViews();
        // Runs last because it needs the adapter from initViewPager and the prev/next buttons from
        // initBottomButtons.
        refreshCurrentPage();
    }

    private void initActionButtons() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();

            }
        });

        // The submit button is wired only when canSubmit; otherwise the confirm button below is
        // used instead, and it is shown only when status is 1.
        if (canSubmit) {
            getRightTextView().setText("提交");
            getRightTextView().setTextColor(getResources().getColor(R.color.white));
            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_black);
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading(null, BaseActivity.STYLE_TRANSPARENT.intValue());
                    // Loading is hidden in the callback whatever the result; a non-empty message
                    // is shown and the local answers are left as they were.
                    checkHwAsync(new CheckHwListener() {
                        @Override
                        public void onResult(String msg) {

                            hideLoading();

                            if (StringUtils.isNotEmpty(msg)) {
                                //有错误更新信息
                                showText(msg);
                            } else {
                                //更新本地数据
                                fillSelectionAnswers();
                                // Both fills finish before the completion dialog opens, so every
                                // question's Answer already holds its selection ids and blank
                                // strings at that point.
                                fillBlankAnswers();

                                showCompleteDialog();
                            }
                        }
                    });
                }
            });

            // setOnClickListener makes a view clickable, so disabling must come after it; for
            // remote-exercise homework the button stays visible but ignores taps.
            if (studentHomework.resolveIsFromRemoteExercise()) {
                getRightTextView().setClickable(false);
            }

        }


    }


    private void initViewPager() {
        viewPager = (ScrollableViewPager) findViewById(R.id.hwmix_viewpager);
        // One page per entry of homework.topics, so a pager position is the same number as the
        // topic index used by homeworkManager.
        topicPagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), this, homework.topics);
        viewPager.setAdapter(topicPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Audio and all videos stop before the manager moves to topic i; currentFragment
                // is then re-pointed at the new page.
                mediaManager.stopPlayAudio();
                for (VideoView vv : videoViews) {
                    vv.pause();
                }
                homeworkManager.gotoTopic(i, true);
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initBottomButtons() {
        prevBtn = findViewById(R.id.hwmix_prev);
        nextBtn = findViewById(R.id.hwmix_next);
        confirmButton = findViewById(R.id.hwmix_confirm);


        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is ignored while recording; moving right also clears answerPending,
                // moving left does not.
                if (!isRecording) {
                    viewPager.arrowScroll(View.FOCUS_LEFT);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecording) {
                    answerPending = false;
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecording) {
                    answerPending = false;
                    // The manager's current topic is marked confirmed before audio stops and the
                    // fragment confirms.
                    homeworkManager.getCurrentTopic().isConfirmed = true;
                    mediaManager.stopPlayAudio();
                    currentFragment.confirm(true);
                }
            }
        });


        // Confirm is shown only when submitting is not allowed and status is 1; otherwise it is
        // GONE and takes no space.
        if (!canSubmit && studentHomework.status == 1) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

    }

    private void initAnswerViews() {
        answerContainer = findViewById(R.id.hwmix_answer_container);
        answerRightView = (TextView) findViewById(R.id.hwmix_answer_right);
        answerAnalysisView = (TextView) findViewById(R.id.hwmix_answer_analysis);
        answerCloseView = (ImageView) findViewById(R.id.hwmix_answer_close);
    }

    public void refreshCurrentPage() {

        // Uses the manager's topic index, not the pager's current item, so the manager must
        // already point at the new topic.
        currentFragment = (MixScrollFragment) topicPagerAdapter.instantiateItem(viewPager, homeworkManager.getCurTopicIndex());


        updateHeadView();

        updateNavButtons();

    }

    private void updateNavButtons() {
        if (homeworkManager.isFirstTopic()) {
            // INVISIBLE rather than GONE keeps the button's space, so the other button does not
            // shift.
            prevBtn.setVisibility(View.INVISIBLE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }

        if (homeworkManager.isLastTopic()) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
    }


    public void showAnswer(final Question question) {
        answerContainer.setVisibility(View.VISIBLE);
        answerContainer.setClickable(true);
        // Raised above the pager so the overlay covers the page; being clickable, it keeps taps
        // from reaching the page beneath.
        answerContainer.bringToFront();

        // Only type 5 lists correct options as letters by position: options 0 and 2 marked as
        // answers give "正确答案是: AC". For other types the line is INVISIBLE.
        if (question.type == 5) {
            answerRightView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("正确答案是: ");
            List<QuestionSelection> sList = question.questionSelections.selections;

            for (int idx = 0; idx < sList.size(); idx++) {
                QuestionSelection qs = sList.get(idx);
                if (qs.isAnswer) {
                    // option letters A, B, C...
                    sb.append((char) (65 + idx));
                }
            }

            String answerText = sb.toString();
            SpannableString ss = new SpannableString(answerText);
            // The last two characters are green and the rest white: with "AC" both letters are
            // green, and with a single "A" the space before it and the letter are.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, (answerText.length() - 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#70deb2")), (answerText.length() - 2), answerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            answerRightView.setText(ss);
        } else {
            answerRightView.setVisibility(View.INVISIBLE);
        }

        if (question.answerExplain != null) {
            answerAnalysisView.setText("分析：" + question.answerExplain);
        } else {
            answerAnalysisView.setText("暂无解析");
        }

        // Closing only hides the container; the next showAnswer call shows it again and sets the
        // listener again.
        answerCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards to currentFragment, so refreshCurrentPage must have run; QuestionLoadedEvent passes
     * false and QuestionClearedEvent passes true.
     */
    public void applyAnswerState(boolean usePrev) {
        currentFragment.refreshAnswerState(usePrev);
    }

    /**
     * For every type-8 topic, each question with selections gets an Answer and an id list if
     * missing, and the id of the first selected option is appended; later selected options are
     * skipped. Ids already in the list are kept.
     */
    private void fillSelectionAnswers() {
        List<QuestionSelection> selections;
        for (Topic t : homework.topics) {
            if (t.questions != null && t.questions.size() != 0 && t.type == 8) {

                for (Question q : t.questions) {

                    if (q.questionSelections != null) {

                        if (q.answer == null) {
                            q.answer = new Answer();
                        }

                        if (q.answer.selectionIdList == null) {
                            q.answer.selectionIdList = new ArrayList<>();
                        }

                        selections = q.questionSelections.selections;
                        for (QuestionSelection qs : selections) {
                            if (qs.isSelected) {
                                q.answer.selectionIdList.add(qs.id);
                                //单选题，找到一个，跳出
                                break;
                            }
                        }


                    }


                }


            }
        }
    }


    /**
     * For every type-10 topic, replaces each question's fillStrs with one string per split result:
     * the candidate at filledCandidateIdx, or "" for -1. For example, indexes 2 and -1 give
     * [candidates[2], ""], so the list always matches the split results in length.
     */
    private void fillBlankAnswers() {
        for (Topic t : homework.topics) {
            if (t.questions != null && t.questions.size() != 0 && t.type == 10) {
                for (Question q : t.questions) {
                    if (q.answer == null) {
                        q.answer = new Answer();
                    }
                    List<String> answerStrs = new ArrayList<>();
                    List<SplitResult> srList = q.resolveBlankSplitResults();
                    for (SplitResult sr : srList) {
                        if (sr.filledCandidateIdx != -1) {
                            answerStrs.add(q.fillBlankData.candidates.get(sr.filledCandidateIdx));
                        } else {
                            answerStrs.add("");
                        }
                    }
                    q.answer.fillStrs = answerStrs;
                }
            }
        }
    }


}
