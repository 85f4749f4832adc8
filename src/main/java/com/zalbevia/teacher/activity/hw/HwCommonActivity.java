/*
 * Shows a mixed homework one topic per ViewPager page, either as a preview before publishing or as
 * a student's submitted homework. The static Start methods put the mode, entrance data and start
 * question into the Intent, and onCreate reads them back. onCreate then builds the header and
 * pager and jumps to the topic that holds the requested question. Every page change stops audio,
 * moves the inherited homeworkManager to that topic and refreshes the prev/next buttons and the
 * "n/m" counter. The homework, homeworkManager, mediaManager and the prev/next buttons are
 * inherited from HwBaseActivity.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.adapter.mix.HwCommonFragAdapter;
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
 * Mixed-question homework (type 11), one page per topic (HwCommonFragAdapter). As a preview
 * before publishing the header button takes the homework on to the publish settings; opened on
 * a student's homework it shows the student's answers, starting at the topic of a given question.
 */
public class HwCommonActivity extends HwBaseActivity {

    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";

    private ViewPager viewPager;
    private HwCommonFragAdapter hwCommonFragAdapter;
    private TextView indexTextView;
    /**
     * Decides whether the header's continue button is shown; read from the Intent and set to
     * PREVIEW_MODE_SEE_HW when the extra is missing.
     */
    private byte previewMode;

    public static void StartPreview(Context context, Homework homework, byte mode, boolean selectInAdvance, Integer entranceType, boolean fromRn) {
        Intent intent = GetExerciseIntent(context, HwCommonActivity.class, homework);
        intent.putExtra(INTENT_PREVIEW_MODE, mode);
        intent.putExtra(INTENT_SELECT_IN_ADVANCE, selectInAdvance);
        // An Intent extra can't hold a null Integer, so null is sent as -1 and turned back into
        // null in onCreate.
        intent.putExtra(INTENT_ENTRANCE_TYPE, entranceType == null ? -1 : entranceType);
        intent.putExtra(INTENT_FROM_RN, fromRn);
        context.startActivity(intent);
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework) {
        // Index 0 opens the first topic, because topicIndexOfQuestion maps 0 to topic 0.
        StartHomework(context, studentHomework, homework, 0);
    }

    /**
     * A student's homework, opened at the topic that holds question questionIndex.
     */
    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int questionIndex) {
        Intent intent = GetHomeworkIntent(context, HwCommonActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_PREVIEW_MODE, PREVIEW_MODE_SEE_HW);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        context.startActivity(intent);
    }

    /**
     * When a page's fragment finishes loading, audio is stopped, the keyboard is hidden and the
     * counter and buttons are refreshed.
     */
    @Subscribe
    public void onItemFragLoadFinished(EventConsts.ItemFragLoadFinishedEvent event) {
        mediaManager.stopPlayAudio();
        KeyboardUtils.hideSoftInput(mActivity);
        updatePageControlView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the inherited checkGotoTabFlag() returns true, the activity sets up nothing else.
        if (checkGotoTabFlag()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_hw_common);

        Intent intent = getIntent();
        previewMode = intent.getByteExtra(INTENT_PREVIEW_MODE, PREVIEW_MODE_SEE_HW);
        isSelectInAdvance = intent.getBooleanExtra(INTENT_SELECT_IN_ADVANCE, false);
        int entrance = intent.getIntExtra(INTENT_ENTRANCE_TYPE, -1);
        entranceType = entrance == -1 ? null : entrance;
        fromRn = intent.getBooleanExtra(INTENT_FROM_RN, false);

        initHeaderView();
        initPagerView();

        // A jump happens only for topic indexes above 0. setCurrentItem fires onPageSelected, and
        // through it gotoTopic runs for that topic.
        int topicIndex = topicIndexOfQuestion(intent.getIntExtra(INTENT_QUESTION_INDEX, 0));
        if (topicIndex > 0) {
            viewPager.setCurrentItem(topicIndex, false);
        }
        // Called directly because no page change fires when the pager stays on topic 0.
        updatePageControlView();
    }

    /**
     * Maps a question index to the page of its topic. Out of range (≤0 or ≥ the question count)
     * gives 0. Otherwise the question is looked up, then its topic, then the topic's position in
     * homework.topics. For example, a question in the third topic gives 2, and a topic not found
     * gives -1, which Math.max turns into 0.
     */
    private int topicIndexOfQuestion(int questionIndex) {
        if (questionIndex <= 0 || questionIndex >= homeworkManager.getQuestionCount()) {
            return 0;
        }
        Question question = homeworkManager.getQuestionByIndex(questionIndex);
        Topic topic = homeworkManager.getTopicByQuestion(question);
        int index = topic != null ? homework.topics.indexOf(topic) : -1;
        return Math.max(index, 0);
    }

    private void initHeaderView() {
        setTitle(homework.info);
        addBackBtn().setOnClickListener(v -> finish());
        // Only the publish preview shows the header button and feedback action; other modes hide
        // the button.
        if (previewMode == PREVIEW_MODE_PUBLISH_HW) {
            getRightTextView().setVisibility(View.VISIBLE);
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id291));
            getRightTextView().setOnClickListener(v -> {
                mediaManager.stopPlayAudio();
                // The shared HomeworkManager instance gets this homework before either path below
                // is taken.
                HomeworkManager.GetInstance(mActivity).setHomework(homework);
                // A homework chosen in advance with a known entrance type goes on to the publish
                // settings through PublishHwModule. Otherwise a BookSelectedEvent is posted and
                // this screen closes.
                if (isSelectInAdvance && entranceType != null) {
                    PublishHwModule.setHomework(homework, entranceType);
                    PublishHwModule.jumpToPublishSetting(mActivity, fromRn);
                } else {
                    EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                    finish();
                }
            });
            getFeedbackContainer().setOnClickListener(v -> gotoFeedback());
        } else {
            getRightTextView().setVisibility(View.GONE);
        }
    }

    private void initPagerView() {
        viewPager = findViewById(R.id.hwcommon_viewpager);
        indexTextView = findViewById(R.id.hwcommon_index_tv);
        prevBtn = findViewById(R.id.hwcommon_prev_btn);
        nextBtn = findViewById(R.id.hwcommon_next_btn);
        // The adapter's page count, read by the next button and the counter, sets how many topics
        // can be reached.
        hwCommonFragAdapter = new HwCommonFragAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(hwCommonFragAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mediaManager.stopPlayAudio();
                homeworkManager.gotoTopic(position, true);
                updatePageControlView();
            }
        });
        prevBtn.setOnClickListener(v -> {
            // Both buttons stay within 0 and count-1, so a tap at either end does nothing.
            if (viewPager.getCurrentItem() > 0) viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        });
        nextBtn.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() < hwCommonFragAdapter.getCount() - 1) viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        });
    }

    private void updatePageControlView() {
        int current = viewPager.getCurrentItem();
        int count = hwCommonFragAdapter.getCount();
        // INVISIBLE rather than GONE keeps the layout stable while a button is hidden.
        prevBtn.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        nextBtn.setVisibility(current < count - 1 ? View.VISIBLE : View.INVISIBLE);
        // Shown 1-based: the second of five topics reads "2/5".
        indexTextView.setText(String.format(Locale.getDefault(), "%d/%d", current + 1, count));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping audio here keeps playback from going on after the screen leaves the foreground;
        // the null check covers a mediaManager that was never set.
        if (mediaManager != null) {
            mediaManager.stopPlayAudio();
        }
    }
}
