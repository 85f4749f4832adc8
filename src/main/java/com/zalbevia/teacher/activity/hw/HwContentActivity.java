/*
 * Shows a read-aloud or dubbing homework one question per ViewPager page, for a publish preview, a
 * custom listen-read album, or a student's submitted homework. The Start methods put the mode,
 * entrance data, start question and optional orgId into the Intent, and onCreate reads them back.
 * onCreate then builds the header, the question pager and the answer panel. onQuestionSelected is
 * the single place that reacts to a page: it stops sound and animation, clears the adapter's
 * isPlayIng flag, moves homeworkManager and refreshes the counter, buttons and score. Event-bus
 * messages use the same isPlayIng flag to start or stop the question's audio and redraw the
 * current page.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.activity.publishhw.customListen.EditCustomListenReadActivity;
import com.zalbevia.teacher.adapter.HwContentQuestionViewPagerAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Topic;

import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * Question-by-question view of a read-aloud / dubbing homework (types 1, 4, 9, 10). As a preview
 * before publishing (PREVIEW_MODE_PUBLISH_HW) the header button takes the homework on to the
 * publish settings; as the view of a student's homework the student's recording of each question
 * can be played with its score. A custom listen-read topic previewed from its album (orgId) can
 * be edited from the header.
 */
public class HwContentActivity extends HwBaseActivity {

    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    /**
     * Carries the album owner's orgId; when it is absent, orgId stays null and the edit button is
     * not offered.
     */
    private static final String INTENT_ORG_ID = "INTENT_ORG_ID";

    private ViewPager questionViewPager;
    private TextView indexTextView;
    private View answerContainer;
    private byte previewMode;
    private String orgId;

    public static void StartPreview(Context context, Homework homework, byte mode, boolean selectInAdvance, Integer entranceType, boolean fromRn) {
        Intent intent = GetExerciseIntent(context, HwContentActivity.class, homework);
        intent.putExtra(INTENT_PREVIEW_MODE, mode);
        intent.putExtra(INTENT_SELECT_IN_ADVANCE, selectInAdvance);
        intent.putExtra(INTENT_ENTRANCE_TYPE, entranceType == null ? -1 : entranceType);
        intent.putExtra(INTENT_FROM_RN, fromRn);
        context.startActivity(intent);
    }

    /**
     * Preview of a custom listen-read topic of the album of organisation orgId.
     */
    public static void StartPreview(String orgId, Context context, Homework homework, int mode, boolean selectInAdvance, Integer entranceType, boolean fromRn) {
        Intent intent = GetExerciseIntent(context, HwContentActivity.class, homework);
        intent.putExtra(INTENT_PREVIEW_MODE, (byte) mode);
        intent.putExtra(INTENT_SELECT_IN_ADVANCE, selectInAdvance);
        intent.putExtra(INTENT_ENTRANCE_TYPE, entranceType == null ? -1 : entranceType);
        intent.putExtra(INTENT_FROM_RN, fromRn);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    /**
     * A student's homework, opened at questionIndex.
     */
    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int questionIndex) {
        Intent intent = GetHomeworkIntent(context, HwContentActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_PREVIEW_MODE, PREVIEW_MODE_SEE_HW);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        context.startActivity(intent);
    }

    /**
     * When the adapter's isPlayIng flag is set, the current question's audio is played and the
     * flag takes the call's return value, so a false return clears it. Otherwise any audio is
     * stopped. Either way the current page is redrawn.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PlayCurrentQuestionEvent event) {
        if (hwContentQuestionViewPagerAdapter.isPlayIng) {
            hwContentQuestionViewPagerAdapter.isPlayIng = homeworkManager.playCurrentQuestionAudio();
        } else {
            mediaManager.stopPlayAudio();
        }
        hwContentQuestionViewPagerAdapter.updateForeignView(homeworkManager.getCurrentQuestion());
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        // the question audio or the student's recording has ended
        hwContentQuestionViewPagerAdapter.isPlayIng = false;
        hwContentQuestionViewPagerAdapter.updateForeignView(homeworkManager.getCurrentQuestion());
        // Stops the animation that belongs to the playback that just ended.
        animManager.stopAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the inherited checkGotoTabFlag() returns true, nothing else is built.
        if (checkGotoTabFlag()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_hwcontent);

        Intent intent = getIntent();
        previewMode = intent.getByteExtra(INTENT_PREVIEW_MODE, PREVIEW_MODE_SEE_HW);
        isSelectInAdvance = intent.getBooleanExtra(INTENT_SELECT_IN_ADVANCE, false);
        int entrance = intent.getIntExtra(INTENT_ENTRANCE_TYPE, -1);
        entranceType = entrance == -1 ? null : entrance;
        fromRn = intent.getBooleanExtra(INTENT_FROM_RN, false);
        orgId = intent.getStringExtra(INTENT_ORG_ID);

        initHeaderView();
        initQuestionView();
        initAnswerView();

        // A jump happens only for an index from 1 to count-1; anything else stays on the first
        // question.
        int questionIndex = intent.getIntExtra(INTENT_QUESTION_INDEX, 0);
        if (questionIndex > 0 && questionIndex < homeworkManager.getQuestionCount()) {
            questionViewPager.setCurrentItem(questionIndex, false);
        }
        // Called directly because a start at position 0 fires no page change. After a jump, the
        // listener has already run it once for the same item.
        onQuestionSelected(questionViewPager.getCurrentItem());
    }

    private void initHeaderView() {
        setTitle(homework.info);
        addBackBtn().setOnClickListener(v -> finish());
        TextView rightTextView = getRightTextView();
        // A non-null orgId wins over the preview mode, so an album topic always gets the edit
        // button, never the continue button.
        if (orgId != null) {
            // a topic of a custom listen-read album (orgId is empty for the teacher's own albums)
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(Utils.getApp().getString(R.string.te_edit));
            rightTextView.setOnClickListener(v -> {
                // The edit goes to the topic of the question now shown; if no topic is found, the
                // tap does nothing.
                Topic topic = homeworkManager.getTopicByQuestion(homeworkManager.getCurrentQuestion());
                if (topic != null) {
                    mediaManager.stopPlayAudio();
                    EditCustomListenReadActivity.startEdit(mActivity, topic, orgId);
                    finish();
                }
            });
        } else if (previewMode == PREVIEW_MODE_PUBLISH_HW) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(Utils.getApp().getString(R.string.te_string_id291));
            rightTextView.setOnClickListener(v -> {
                mediaManager.stopPlayAudio();
                HomeworkManager.GetInstance(mActivity).setHomework(homework);
                // A homework chosen in advance with a known entrance type goes on to the publish
                // settings. Otherwise a BookSelectedEvent is posted and the screen closes.
                if (isSelectInAdvance && entranceType != null) {
                    PublishHwModule.setHomework(homework, entranceType);
                    PublishHwModule.jumpToPublishSetting(mActivity, fromRn);
                } else {
                    EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                    finish();
                }
            });
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    private void initQuestionView() {
        questionViewPager = findViewById(R.id.hwcontent_viewpager);
        indexTextView = findViewById(R.id.hwcontent_index_tv);
        prevBtn = findViewById(R.id.hwcontent_prev_btn);
        nextBtn = findViewById(R.id.hwcontent_next_btn);
        hwContentQuestionViewPagerAdapter = new HwContentQuestionViewPagerAdapter(this);
        questionViewPager.setAdapter(hwContentQuestionViewPagerAdapter);
        questionViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onQuestionSelected(position);
            }
        });
        prevBtn.setOnClickListener(v -> {
            int current = questionViewPager.getCurrentItem();
            if (current > 0) questionViewPager.setCurrentItem(current - 1, true);
        });
        nextBtn.setOnClickListener(v -> {
            int current = questionViewPager.getCurrentItem();
            // The upper limit comes from homeworkManager's question count, which matches the pages
            // of the question adapter.
            if (current < homeworkManager.getQuestionCount() - 1) questionViewPager.setCurrentItem(current + 1, true);
        });
    }

    private void initAnswerView() {
        answerContainer = findViewById(R.id.hwcontent_answer_container);
        playAnswerImageView = findViewById(R.id.hwcontent_play_answer_iv);
        scoreTextView = findViewById(R.id.hwcontent_score_tv);
        // The student's answer panel shows only when the screen was opened on a student homework
        // that exists and whose status is not STATUS_PUBLISHED.
        boolean showAnswer = activityType == INTENT_TYPE_STUDENT_HOMEWORK && studentHomework != null && studentHomework.status != StudentHomework.STATUS_PUBLISHED;
        answerContainer.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
        playAnswerImageView.setOnClickListener(v -> {
            Question question = homeworkManager.getCurrentQuestion();
            if (question != null) {
                // The question-audio flag is cleared before the student's recording plays, so the
                // page does not show the question as playing.
                hwContentQuestionViewPagerAdapter.isPlayIng = false;
                hwContentQuestionViewPagerAdapter.updateForeignView(question);
                playAnswerEvent(question);
            }
        });
    }

    /**
     * Runs on every page selection and once from onCreate. It is the only place that moves
     * homeworkManager to a question in this screen, which keeps getCurrentQuestion in step with
     * the pager.
     */
    private void onQuestionSelected(int position) {
        mediaManager.stopPlayAudio();
        animManager.stopAnim();
        hwContentQuestionViewPagerAdapter.isPlayIng = false;
        homeworkManager.gotoQuestion(position);
        int count = homeworkManager.getQuestionCount();
        indexTextView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, count));
        prevBtn.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        nextBtn.setVisibility(position < count - 1 ? View.VISIBLE : View.INVISIBLE);
        Question question = homeworkManager.getCurrentQuestion();
        hwContentQuestionViewPagerAdapter.updateForeignView(question);
        // The answer controls are updated only while the panel is visible. The play button is
        // enabled only when the question has an answer audio path. The score shows
        // question.answer.score, or the no-score text when there is no answer or no score.
        if (answerContainer.getVisibility() == View.VISIBLE && question != null) {
            boolean hasAnswer = getAnswerAudioPath(question) != null;
            playAnswerImageView.setEnabled(hasAnswer);
            if (question.answer != null && question.answer.score != null) {
                scoreTextView.setText(String.valueOf(question.answer.score));
            } else {
                scoreTextView.setText(Utils.getApp().getString(R.string.te_no_score));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaManager != null) {
            mediaManager.stopPlayAudio();
        }
    }
}
