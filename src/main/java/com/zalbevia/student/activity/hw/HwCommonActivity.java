/*
 * Runs the question-answering screen for a homework or exercise held by homeworkManager. Each
 * topic is one page of the outer viewPager. A topic with mediaType 5 and no questionSharedContents
 * is shown as a MixSplitFragment with an inner pager, and the prev and next buttons step through
 * those inner pages before they move the outer pager. Event bus callbacks from the page fragments
 * refresh the header, which shows the finished count and submit state, and the bottom buttons. A
 * start question from the intent is applied only once, on first window focus. The back paths go
 * through handleBackEvent.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwCommonFragAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.mix.MixSplitFragment;
import com.zalbevia.student.listener.GetFinishCountListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.CompatibleViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 做题界面
 */
public class HwCommonActivity extends HwBaseActivity {

    public static void StartExercise(Context mContext, Homework homework) {
        mContext.startActivity(GetBookExerciseIntent(mContext, HwCommonActivity.class, homework));
    }

    public static void StartHomework(Context mContext, StudentHomework sh, Homework homework) {
        mContext.startActivity(GetHomeworkIntent(mContext, HwCommonActivity.class, sh, homework));
    }


    /**
     * The question index is read in onCreate but only applied in onWindowFocusChanged, after the
     * pager has been laid out.
     */
    public static void StartHomework(Context mContext, StudentHomework sh, Homework homework, int questionIndex) {
        Intent intent = GetHomeworkIntent(mContext, HwCommonActivity.class, sh, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        mContext.startActivity(intent);
    }


    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";

    /**
     * These focus directions are passed to arrowScroll to move an inner pager one page back or
     * forward.
     */
    public static final int PRE_ORDER = View.FOCUS_LEFT;
    public static final int NEXT_ORDER = View.FOCUS_RIGHT;

    CompatibleViewPager viewPager;
    HwCommonFragAdapter hwCommonFragAdapter;

    int questionIndex;
    /**
     * Makes the first-focus work in onWindowFocusChanged run once, even though focus changes many
     * times.
     */
    boolean hadFocus;

    View preBtn;
    View nextBtn;
    ImageView confirmBtn;

    /**
     * When a page finishes loading, audio, keyboard and video from the previous page are stopped.
     * The prev, next and confirm buttons are then recomputed for the new position.
     */
    @Subscribe
    public void onItemFragLoadFinished(EventConsts.ItemFragLoadFinishedEvent e) {
        mediaManager.stopPlayAudio();
        KeyboardUtils.hideSoftInput(mActivity);
        EventManager.GetInstance().post(new EventConsts.StopVideoEvent());
        updateBottomView();
    }

    @Subscribe
    public void onQuestionOperated(EventConsts.QuestionOperatedEvent e) {
        updateHeaderView();
    }

    @Subscribe
    public void onChildViewPagerChanged(EventConsts.ChildPagerChangedEvent e){
        updateBottomView();
    }

    @Subscribe
    public void onVideoStart(EventConsts.MediaStartEvent e){
        // Only a Media with type 2 stops audio; a null payload or any other type is ignored.
        if(e.data != null && ((Media)e.data).type == 2){
            mediaManager.stopPlayAudio();
        }
    }

    @Subscribe
    public void onSkipQuestion(EventConsts.SkipQuestionEvent e){
        // If the skipped question is the last one of the current topic, and this is not the last
        // page, the screen moves on as if next had been tapped. The header is refreshed in every
        // case.
        if(!isLastPage()){
            ArrayList<Question> curTopicQuestionList = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem()).questions;
            if(curTopicQuestionList.get(curTopicQuestionList.size() - 1).id ==  e.questionId){
                nextBtn.performClick();
            }
        }
        updateHeaderView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, no layout or views are set up, so the rest of the
        // class must not run for this instance.
        if(checkGotoTabFlag()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hw_common);
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hadFocus && hasFocus) {
            hadFocus = true;
            // An index of 0 is also the default, so starting at the first question does no jump. A
            // nonzero index moves the outer pager to the topic that holds that question.
            if (0 != questionIndex) {
                homeworkManager.gotoQuestion(questionIndex);
                viewPager.setCurrentItem(homeworkManager.getCurTopicIndex(), false);
                if(homeworkManager.getCurrentTopic().mediaType == 5) {
                    // For a mediaType 5 topic, the inner pager is set about 1.5 seconds later,
                    // which gives the fragment time to build. instantiateItem returns the fragment
                    // already attached at that position.
                    new Handler().postDelayed(() -> {
                        Object item = hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                        if (item instanceof MixSplitFragment) {
                            ((MixSplitFragment) item).getViewPager().setCurrentItem(homeworkManager.getCurQuestionIndex(),false);
                        }
                    }, 1500);
                }
            }
            updateView();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        initHeaderView();
        initViewPagerView();
        initBottomView();
    }


    private void initHeaderView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });
        // When status is 1, updateHeaderView sets the title from the finished count instead, so
        // this static title is only for other statuses.
        if (studentHomework.status != 1) {
            setTitle(String.format(Utils.getApp().getString(R.string.st_string_id428), homeworkManager.getQuestionCount()));
        }
        if (canSubmit) {
            getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id220));
            getRightTextView().setTextColor(getColor(R.color.white));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled at once to block repeat taps. Only the blocked
                    // local-book case turns it back on here.
                    getRightTextView().setEnabled(false);

                    if(studentHomework.resolveIsFromLocalBook()){
                        if(enableExerciseSubmit){
                            showCompleteDialog();
                        }else {
                            showText(Utils.getApp().getString(R.string.st_string_id443));
                            getRightTextView().setEnabled(true);
                        }
                    }else {
                        showCompleteDialog();
                    }
                }
            });
        }
    }

    /**
     * Set by updateHeaderView. For local-book homework it allows submitting once at least one
     * question is finished.
     */
    boolean enableExerciseSubmit;

    private void initViewPagerView() {
        viewPager = (CompatibleViewPager) findViewById(R.id.viewPager);
        hwCommonFragAdapter = new HwCommonFragAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(hwCommonFragAdapter);
    }

    private void initBottomView(){
        preBtn = findViewById(R.id.hwCommon_prev);
        nextBtn = findViewById(R.id.hwCommon_next);
        confirmBtn = (ImageView)findViewById(R.id.hwCommon_confirm);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 600 ms apart are dropped, so a fast double tap cannot skip two
                // pages.
                if(ViewUtils.isFastClick(600)) return;
                prePage();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ViewUtils.isFastClick(600)) return;
                nextPage();
            }
        });
        // This is the same condition that updateConfirmView checks, so the button only exists
        // where its image is kept up to date.
        if(!canSubmit && studentHomework.status == 1) {
            confirmBtn.setVisibility(View.VISIBLE);
        }else {
            confirmBtn.setVisibility(View.GONE);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topic topic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
                // A topic is confirmed only once. After that the pages are rebuilt through
                // notifyDataSetChanged, so they can show the confirmed state.
                if(topic.isConfirmed) return;

                topic.isConfirmed = true;
                updateConfirmView();
                hwCommonFragAdapter.notifyDataSetChanged();
            }
        });


    }

    private void updateView() {
        updateHeaderView();
        updateBottomView();
    }

    private void updateHeaderView() {
        if (studentHomework.status == 1) {
            final int totalCount = homeworkManager.getQuestionCount();

            // The count is fetched through a callback, and the title becomes the prefix and then
            // finished/total, for example 3/10. Local-book homework turns submit on from 1
            // finished. Other homework only changes the button background, turning it blue at
            // 10/10.
            getFinishCount(new GetFinishCountListener() {
                @Override
                public void onSuccess(int finishCount) {
                    setTitle(Utils.getApp().getString(R.string.st_string_id427) + finishCount + "/" + totalCount);
                    if(canSubmit) {
                        if(studentHomework.resolveIsFromLocalBook()){
                            if(finishCount >= 1) {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                                enableExerciseSubmit = true;
                            }else {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                                enableExerciseSubmit = false;
                            }
                        }else {
                            if (finishCount == totalCount) {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                            } else {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                            }
                        }
                    }
                }
            });


        }

    }

    private void updateBottomView(){
        updateConfirmView();
        updatePageControlView();
    }

    private void updateConfirmView(){
        if(!canSubmit && studentHomework.status == 1) {
            Topic topic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());

            if(topic.isConfirmed){
                confirmBtn.setImageResource(R.drawable.btn_sure_g);
            }else {
                confirmBtn.setImageResource(R.drawable.btn_exersure);
            }
        }
    }

    private void updatePageControlView(){

        if(isFirstPage()){
            preBtn.setVisibility(View.GONE);
        }else{
            preBtn.setVisibility(View.VISIBLE);
        }

        if(isLastPage()){
            nextBtn.setVisibility(View.GONE);
        }else{
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only on outer page 0, and for a split mix topic only when its inner pager is also on
     * page 0. For example, outer 0 with inner 2 is not the first page.
     */
    private boolean isFirstPage(){
        Topic curTopic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
        if(viewPager.getCurrentItem() == 0){

            if(curTopic.mediaType != 5 || (null != curTopic.questionSharedContents && !curTopic.questionSharedContents.isEmpty())){
                return true;
            }else {
                MixSplitFragment f = (MixSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                return f.getViewPager().getCurrentItem() == 0;
            }
        }else{
            return false;
        }
    }

    /**
     * Mirrors isFirstPage at the end. Outer page count-1 must also be on the inner pager's last
     * page when the topic is a split mix.
     */
    private boolean isLastPage(){
        Topic curTopic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
        if(viewPager.getCurrentItem() == hwCommonFragAdapter.getCount() - 1){

            if(curTopic.mediaType != 5 || (null != curTopic.questionSharedContents && !curTopic.questionSharedContents.isEmpty())){
                return true;
            }else {
                MixSplitFragment f = (MixSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                return f.getViewPager().getCurrentItem() == f.getPagerAdapter().getCount() - 1;
            }
        }else{
            return false;
        }
    }

    /**
     * Inside a split mix topic, the inner pager moves back until it reaches its first page, and
     * then the outer pager moves. Focus is requested first, because arrowScroll moves from the
     * focused view.
     */
    private void prePage(){
        if(isFirstPage()) return;
        Topic curTopic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
        if(curTopic.mediaType != 5 || (null != curTopic.questionSharedContents && !curTopic.questionSharedContents.isEmpty())){
            preBigPage();
        }else {
            MixSplitFragment f = (MixSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if(f.getViewPager().getCurrentItem() == 0){
                preBigPage();
            }else {
                f.getViewPager().requestFocus();
                f.getViewPager().arrowScroll(PRE_ORDER);
            }
        }
    }

    /**
     * When stepping back onto a split mix topic, its inner pager jumps to the last page, for
     * example page 3 of 4. Going backward then continues from the end of that topic.
     */
    private void preBigPage(){
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        Topic nextTopic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
        if(nextTopic.mediaType == 5 && (null == nextTopic.questionSharedContents || nextTopic.questionSharedContents.isEmpty())) {
            MixSplitFragment f = (MixSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            f.getViewPager().setCurrentItem(f.getPagerAdapter().getCount() - 1);
        }
    }

    /**
     * Forward counterpart of prePage: it steps through the inner pages of a split mix topic, and
     * leaves it only from the inner last page.
     */
    private void nextPage(){
        if(isLastPage()) return;
        Topic curTopic = homeworkManager.getHomework().topics.get(viewPager.getCurrentItem());
        if(curTopic.mediaType != 5 || (null != curTopic.questionSharedContents && !curTopic.questionSharedContents.isEmpty())){
            nextBigPage();
        }else {
            MixSplitFragment f = (MixSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if(f.getViewPager().getCurrentItem() == f.getPagerAdapter().getCount() - 1){
                nextBigPage();
            }else {
                f.getViewPager().requestFocus();
                f.getViewPager().arrowScroll(NEXT_ORDER);
            }
        }
    }
    /**
     * The inner pager of a split mix topic that is reached this way is not reset; it keeps
     * whatever page its fragment is on.
     */
    private void nextBigPage(){
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }


    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    /**
     * If the homework can still be submitted, leaving needs confirmation. The dialog text depends
     * on whether localFromType is 2, and cancelling does nothing. If it cannot be submitted, the
     * screen finishes at once.
     */
    private void handleBackEvent() {
        if (canSubmit) {
            String content;
            if (studentHomework.localFromType.byteValue() == 2) {
                content = Utils.getApp().getString(R.string.st_string_id445);
            } else {
                content = Utils.getApp().getString(R.string.st_string_id325);
            }
            DialogUtils.showConfirmCancelDialog(mActivity, content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFinish();
                }
            }, null);
        } else {
            handleFinish();
        }
    }

}
