/*
 * Pages through a student's answers, one question per page, in a ViewPager. Every page change,
 * whether by swipe, by the prev/next buttons or from the start index, goes through
 * onQuestionSelected. That method stops playback and animation, moves HomeworkManager to the same
 * question, and updates the index label and arrows. homework, homeworkManager, mediaManager,
 * animManager, prevBtn and nextBtn are inherited from the base class.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.HwMarkPagerAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.StudentHomework;

import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * A student's read-aloud answers (homework types 1, 6, 9, 10) for the teacher to go through while
 * judging: one page per question with the question text (tap to hear it), the student's recording
 * and its machine score. Opened at a chosen question, optionally playing its recording at once.
 * isChangeComment is kept for the judging screen it was opened from, which is where comments are
 * changed.
 */
public class HwMarkActivity extends HwBaseActivity {

    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    private static final String INTENT_AUTO_PLAY = "INTENT_AUTO_PLAY";
    private static final String INTENT_IS_CHANGE_COMMENT = "INTENT_IS_CHANGE_COMMENT";

    private ViewPager viewPager;
    private HwMarkPagerAdapter hwMarkPagerAdapter;
    private TextView indexTextView;
    private boolean autoPlay;
    protected boolean isChangeComment;

    /**
     * Opens at the first question, without auto play.
     */
    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, boolean isChangeComment) {
        StartHomework(context, studentHomework, homework, 0, false, isChangeComment);
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int questionIndex,
                                     boolean autoPlay, boolean isChangeComment) {
        // GetHomeworkIntent carries the student homework and the homework; the extras below add
        // the start position and the two flags.
        Intent intent = GetHomeworkIntent(context, HwMarkActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        intent.putExtra(INTENT_AUTO_PLAY, autoPlay);
        intent.putExtra(INTENT_IS_CHANGE_COMMENT, isChangeComment);
        context.startActivity(intent);
    }

    /**
     * When playback stops, the adapter's playing flag is cleared and the current question's text
     * view is redrawn, so the page no longer shows as playing.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        hwMarkPagerAdapter.isPlaying = false;
        hwMarkPagerAdapter.updateForeignTextView(homeworkManager.getCurrentQuestion());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, setup ends here, before any view exists.
        if (checkGotoTabFlag()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_hw_mark);
        autoPlay = getIntent().getBooleanExtra(INTENT_AUTO_PLAY, false);
        isChangeComment = getIntent().getBooleanExtra(INTENT_IS_CHANGE_COMMENT, false);

        setTitle(homework.info);
        addBackBtn().setOnClickListener(v -> finish());

        viewPager = findViewById(R.id.hwmark_viewpager);
        indexTextView = findViewById(R.id.hwmark_index_tv);
        prevBtn = findViewById(R.id.hwmark_prev_btn);
        nextBtn = findViewById(R.id.hwmark_next_btn);
        hwMarkPagerAdapter = new HwMarkPagerAdapter(this);
        viewPager.setAdapter(hwMarkPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onQuestionSelected(position);
            }
        });
        prevBtn.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() > 0) viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        });
        // Both arrows clamp at the first and last page; setCurrentItem then reports the change
        // through onPageSelected, which does the rest.
        nextBtn.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() < hwMarkPagerAdapter.getCount() - 1) viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        });

        // Index 0 is already the current page, and out-of-range values are ignored. For example,
        // index 7 with 5 questions stays on the first page.
        int questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        if (questionIndex > 0 && questionIndex < hwMarkPagerAdapter.getCount()) {
            viewPager.setCurrentItem(questionIndex, false);
        }
        // Called directly so the label, the arrows and HomeworkManager are set for the start page
        // even if no page change was reported.
        onQuestionSelected(viewPager.getCurrentItem());
        if (autoPlay) {
            // the page views exist only after the first layout
            viewPager.post(() -> hwMarkPagerAdapter.playCurrentAnswer());
        }
    }

    /**
     * Audio and animation are stopped first so the previous page's recording does not keep playing
     * on the new one. The label is 1-based: position 2 of 5 shows 3/5. The arrows are hidden at
     * the ends with INVISIBLE, so they keep their space in the layout.
     */
    private void onQuestionSelected(int position) {
        mediaManager.stopPlayAudio();
        animManager.stopAnim();
        hwMarkPagerAdapter.isPlaying = false;
        homeworkManager.gotoQuestion(position);
        int count = hwMarkPagerAdapter.getCount();
        indexTextView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, count));
        prevBtn.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        nextBtn.setVisibility(position < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground.
        super.onPause();
        if (mediaManager != null) {
            mediaManager.stopPlayAudio();
        }
    }
}
