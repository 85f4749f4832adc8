/*
 * Runs a paged click-to-read screen for a homework or exercise. A view pager shows one fragment
 * per topic. The activity steps through questions, plays their audio, and keeps the title,
 * translation text and the prev/next/auto-play controls in line with the current position held by
 * homeworkManager. Most navigation (buttons, programmatic page jumps, start-up and each auto-play
 * step) posts a QuestionClicked event, and its handler moves the position, starts audio and
 * refreshes every view. Auto-play runs as a loop: a MediaStopEvent schedules autoPlayRunnable
 * after a delay, which calls scheduleNextPlay to advance, turn the page when the topic changes and
 * post the next question. In option type 1 the screen selects questions instead: the bottom bar is
 * hidden and each click toggles whether a question is included.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.adapter.ClickReadFragAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.ClickReadItemFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ScrollableViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewClickReadActivity extends HwBaseActivity {

    /**
     * Read from INTENT_PREVIEW_MODE and defaults to 2; the value 1 switches the header, bottom
     * bar, title and click handling to selection.
     */
    public int hwOptionType;
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    public static final int PRE_ORDER = 1;
    public static final int NEXT_ORDER = 2;

    public ScrollableViewPager viewPager;
    TextView wordTextView;
    View bottomContainer;
    TextView preBtn;
    TextView nextBtn;
    ImageView autoPlayBtn;
    View maskView;

    ClickReadFragAdapter viewPagerAdapter;

    /**
     * Starting question from the intent; 0 when absent, in which case onCreate plays the first
     * question instead of jumping.
     */
    int questionIndex;

    /**
     * Set before a programmatic setCurrentItem so that onPageSelected keeps and re-posts the
     * manager's current question instead of treating the change as a swipe; the listener clears
     * it.
     */
    boolean needJumpPage;
    /**
     * False until the first onResume, so the re-sync in onResume runs only when the user returns
     * to the screen, not on first creation, where onCreate's delayed task does the work.
     */
    boolean isMultiIn;

    /**
     * While true, prev/next clicks are ignored, paging is locked and a mask covers the content;
     * onPause clears it.
     */
    public boolean isAutoPlay;

    /**
     * Created in initData on the creating thread; it runs delayed auto-play steps and re-enables
     * scrolling after a page settles.
     */
    Handler mainhandler;
    Runnable autoPlayRunnable;
    /**
     * Milliseconds between the end of one audio clip and the next auto-play step; also the
     * fast-click window for the auto-play button.
     */
    private static final int AUTO_PLAY_TIEM_GAP = 1200;


    /**
     * Opens a student's homework with no preset question, so questionIndex falls back to 0.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework, int optionType) {
        Intent i = GetHomeworkIntent(context, NewClickReadActivity.class, studentHomework, homework);
        i.putExtra("INTENT_PREVIEW_MODE",optionType);
        context.startActivity(i);
    }


    /**
     * Same as above, but onCreate jumps to questionIndex via homeworkManager.gotoQuestion.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework, int questionIndex, int optionType) {
        Intent i = GetHomeworkIntent(context, NewClickReadActivity.class, studentHomework, homework);
        i.putExtra(INTENT_QUESTION_INDEX,questionIndex);
        i.putExtra("INTENT_PREVIEW_MODE",optionType);
        context.startActivity(i);
    }


    /**
     * Opens an exercise; isSelectInAdvance and entranceType decide whether the header button in
     * selection mode goes to publish settings or posts BookSelectedEvent.
     */
    public static void Start(Context context, Homework homework, int optionType, boolean isSelectInAdvance, Integer entranceType, boolean fromRn){
        Intent i = GetExerciseIntent(context, NewClickReadActivity.class, homework);
        i.putExtra("INTENT_PREVIEW_MODE",optionType);
        i.putExtra("INTENT_SELECT_IN_ADVANCE",isSelectInAdvance);
        i.putExtra("INTENT_ENTRANCE_TYPE",entranceType);
        i.putExtra("INTENT_FROM_RN",fromRn);
        context.startActivity(i);
    }

    /**
     * Central handler for question selection, whichever path posted the event; it ends in
     * updateView, so callers that post it need not refresh views themselves.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.QuestionClicked e){
        Question question = e.getData();
        if(question != null){
            if(hwOptionType == 1){
                // In select mode a click toggles whether the question is included
                question.isUnSelected = !question.isUnSelected;
                // If the manager's included-question list is empty after the toggle, the question
                // is put back to selected and a message is shown, so a selection cannot become
                // empty.
                if(homeworkManager.getHwQuestionIdList().size() == 0){
                    showText(Utils.getApp().getString(R.string.te_string_id457));
                    question.isUnSelected = false;
                    return;
                }
                // A newly included question becomes current and plays; an excluded one only stops
                // audio.
                if(!question.isUnSelected) {
                    homeworkManager.gotoQuestion(question);
                    playCurrentAudio();
                }else{
                    mediaManager.stopPlayAudio();
                }
                updateView();
                return;
            }
            homeworkManager.gotoQuestion(question);
            playCurrentAudio();
            updateView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.MediaStopEvent mediaStopEvent){
        // Waits the gap before the next step; autoPlayRunnable checks isAutoPlay again when it
        // runs, so turning auto-play off during the wait drops that step.
        if(isAutoPlay){
            mainhandler.postDelayed(autoPlayRunnable,AUTO_PLAY_TIEM_GAP);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent mediaStartEvent){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view, handler or field setup when checkGotoTabFlag reports true.
        if(checkGotoTabFlag()){
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_new_clickread);
        initData();
        initView();
        // A nonzero start index moves the manager's position here, before the delayed task below
        // reads it.
        if(questionIndex != 0){
            homeworkManager.gotoQuestion(questionIndex);
        }
        // After 50 ms: with no start index it plays the first question. If the target topic is not
        // page 0, it sets needJumpPage and turns the pager, and onPageSelected then posts the
        // question. Otherwise it posts the current question directly, or only refreshes views when
        // there is none.
        mainhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(questionIndex == 0){
                    playFirstQuestion();
                }else{
                    if(homeworkManager.getCurTopicIndex() != 0){
                        needJumpPage = true;
                        viewPager.setCurrentItem(homeworkManager.getCurTopicIndex());
                    }else{
                        if(homeworkManager.getCurrentQuestion() != null) {
                            EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
                        }
                        else{
                            updateView();
                        }
                    }
                }
            }
        }, 50);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes it re-syncs the pager with homeworkManager's topic index, using
        // needJumpPage so the page change does not reset the question.
        if(isMultiIn){
            viewPagerAdapter.notifyDataSetChanged();
            if(homeworkManager.getCurTopicIndex() != viewPager.getCurrentItem()){
                needJumpPage = true;
                viewPager.setCurrentItem(homeworkManager.getCurTopicIndex());
            }else{
                updateView();
            }
        }else{
            isMultiIn = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends auto-play; updateAutoPlayViews(false) also stops audio and
        // unlocks paging.
        isAutoPlay = false;
        updateAutoPlayViews(isAutoPlay);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initData(){
        isMultiIn = false;
        needJumpPage = false;
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX,0);
        isSelectInAdvance = getIntent().getBooleanExtra("INTENT_SELECT_IN_ADVANCE",false);
        entranceType = getIntent().getIntExtra("INTENT_ENTRANCE_TYPE",-1);
        // -1 means the extra was absent and is stored as null, which sends initHeadView's
        // selection button down the BookSelectedEvent path.
        entranceType = entranceType == -1 ? null : entranceType;
        fromRn = getIntent().getBooleanExtra("INTENT_FROM_RN",false);
        mainhandler = new Handler();
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                if(isAutoPlay){
                    scheduleNextPlay();
                }
            }
        };
        // Read last, but before initView, whose branches depend on it.
        hwOptionType = getIntent().getIntExtra("INTENT_PREVIEW_MODE",2);
    }

    private void initView(){
        viewPager = (ScrollableViewPager)findViewById(R.id.clickread_view_pager);
        wordTextView = (TextView)findViewById(R.id.clickread_text);
        bottomContainer = findViewById(R.id.clickread_bottom);
        preBtn = (TextView)findViewById(R.id.clickread_prevbtn);
        nextBtn = (TextView)findViewById(R.id.clickread_nextbtn);
        autoPlayBtn = (ImageView)findViewById(R.id.clickread_playbtn);
        maskView = findViewById(R.id.clickread_mask);
        initHeadView();
        initBottomView();
        initViewPagerView();
    }

    private void initHeadView(){
        addBackBtn();
        // In selection mode the right button stores the homework in the manager and then either
        // jumps to publish settings (selected in advance with an entrance type) or posts
        // BookSelectedEvent; the screen finishes in both cases.
        if(hwOptionType == 1) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id291));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeworkManager.GetInstance(NewClickReadActivity.this).setHomework(homework);
                    if(isSelectInAdvance && entranceType != null){
                        PublishHwModule.setHomework(homework,entranceType);
                        PublishHwModule.jumpToPublishSetting(mActivity,fromRn);
                        finish();
                    }else{
                        EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                        finish();
                    }

                }
            });
            getFeedbackContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoFeedback();
                }
            });
        }else if(studentHomework.status != StudentHomework.STATUS_PUBLISHED && homework.enableAutoEvaluation) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id459));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HwContentActivity.StartHomework(NewClickReadActivity.this,studentHomework,homework,homeworkManager.getCurrentQuestionIndex());
                }
            });
        }
    }

    private void initViewPagerView(){
        viewPagerAdapter = new ClickReadFragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe or arrowScroll moves the manager to topic i and plays its first
                // question. Audio is left running during auto-play because scheduleNextPlay has
                // already advanced and posts the next question itself.
                if(!needJumpPage){
                    if(!isAutoPlay){
                        mediaManager.stopPlayAudio();
                    }
                    homeworkManager.gotoTopic(i, true);
                    playFirstQuestion();
                }else{
                    // A programmatic jump keeps the manager's question, which was set before
                    // setCurrentItem, and posts it.
                    if(homeworkManager.getCurrentQuestion() != null) {
                        EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
                    }else{
                        updateView();
                    }
                    needJumpPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i){
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        Log.d("aaaaaa","1");
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        Log.d("aaaaaa","2");
                        // Swiping is locked while the page settles and unlocked 500 ms later. Both
                        // steps are skipped during auto-play, where updateAutoPlayViews owns the
                        // lock and this timer must not release it.
                        if(!isAutoPlay){
                            viewPager.setScrollable(false);
                        }
                        mainhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAutoPlay){
                                    viewPager.setScrollable(true);
                                }
                            }
                        }, 500L);
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        Log.d("aaaaaa","0");
                        break;
                }
            }
        });
    }

    private void initBottomView(){
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAutoPlay){
                    return;
                }
                // Repeats the boundary check that updateBottomView uses to grey the button, so a
                // click at the first question of the first topic does nothing.
                if(!(homeworkManager.isFirstQuestion() && homeworkManager.isFirstTopic())) {
                    preQuestion();
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAutoPlay){
                    return;
                }
                if(!(homeworkManager.isLastQuestion() && homeworkManager.isLastTopic())) {
                    nextQuestion();
                }
            }
        });
        autoPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within AUTO_PLAY_TIEM_GAP ms of the previous one are dropped, so a double
                // tap does not start and then stop auto-play.
                if(ViewUtils.isFastClick(AUTO_PLAY_TIEM_GAP)){
                    return;
                }
                autoPlay();
            }
        });
        // The bottom bar appears only outside selection mode and for unpublished homework.
        if(hwOptionType == 1) {
            bottomContainer.setVisibility(View.GONE);
        }else{
            if(studentHomework.status != StudentHomework.STATUS_PUBLISHED){
                bottomContainer.setVisibility(View.VISIBLE);
                autoPlayBtn.setVisibility(View.VISIBLE);
            }else{
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateView(){
        updateHeaderView();
        updateBottomView();
        updateTranslateView();
        updateViewPagerView();
    }

    private void updateHeaderView(){
        if(hwOptionType == 1) {
            // Selection mode shows included over total questions, for example 3 of 10 included
            // gives "3/10".
            setTitle(homeworkManager.getHwQuestionIdList().size() + "/" + homeworkManager.getQuestionCount());
        }else{
            int curIndex = homeworkManager.getCurrentQuestionIndex();
            int questionCount = homeworkManager.getQuestionCount();
            // The 1-based position is clamped: with 5 questions, index 5 shows "5/5" rather than
            // "6/5".
            if(curIndex < questionCount) {
                setTitle((curIndex + 1) + "/" + questionCount);
            }else{
                setTitle(questionCount + "/" + questionCount);
            }
        }
    }

    private void updateTranslateView(){
        Question question = homeworkManager.getCurrentQuestion();
        if(question != null){
            wordTextView.setText(question.nativeText);
        }else{
            // Falls back to a fixed string when there is no current question.
            wordTextView.setText(Utils.getApp().getString(R.string.te_string_id460));
        }
    }

    private void updateViewPagerView(){
        // Gets the fragment for the current topic from the adapter and has it refresh its zoomed
        // view.
        ClickReadItemFragment fragment = (ClickReadItemFragment)viewPagerAdapter.instantiateItem(viewPager,homeworkManager.getCurTopicIndex());
        fragment.updateCurrentZoomView();
    }

    private void updateBottomView(){
        // Button states are only maintained for unpublished homework, the same case in which the
        // bottom bar is shown.
        if(studentHomework.status != StudentHomework.STATUS_PUBLISHED){
            if((homeworkManager.isFirstQuestion() && homeworkManager.isFirstTopic())) {
                preBtn.setTextColor(getResources().getColor(R.color.te_gray_a));
                preBtn.setClickable(false);
            }else{
                preBtn.setTextColor(getResources().getColor(R.color.te_blue_c));
                preBtn.setClickable(true);
            }
            if((homeworkManager.isLastQuestion() && homeworkManager.isLastTopic())) {
                nextBtn.setTextColor(getResources().getColor(R.color.te_gray_a));
                nextBtn.setClickable(false);
            }else{
                nextBtn.setTextColor(getResources().getColor(R.color.te_blue_c));
                nextBtn.setClickable(true);
            }
            autoPlayBtn.setSelected(isAutoPlay);
        }
    }

    private void playCurrentAudio(){
        Question question = homeworkManager.getCurrentQuestion();
        if(question != null) {
            // Published homework plays the question's own downloaded audio with its timeline;
            // otherwise the downloaded answer file is played.
            if (studentHomework.status == StudentHomework.STATUS_PUBLISHED) {
                mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl), question.timeline);
            } else {
                mediaManager.startPlayAudio(homeworkManager.getDownloadedAnswerPath());
            }
        }
    }

    /**
     * Does nothing but refresh views during auto-play, or when topic 0 has no questions. Despite
     * its name it uses the manager's current question. Outside selection mode it posts
     * QuestionClicked and returns early, because that handler already refreshes views; in
     * selection mode it plays the audio directly so the click handler's toggle is not triggered.
     */
    private void playFirstQuestion(){
        if(!isAutoPlay){
            if(homeworkManager.getTopic(0) != null && homeworkManager.getTopic(0).questions != null && homeworkManager.getTopic(0).questions.size() > 0){
                Question question = homeworkManager.getCurrentQuestion();
                if(question != null){
                    if(hwOptionType != 1){
                        EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(question));
                        return;
                    }else{
                        playCurrentAudio();
                    }
                }
            }
        }
        updateView();
    }


    /**
     * Toggles auto-play. Starting it resets the current question index to 0, locks the UI, then
     * posts the current question, or calls scheduleNextPlay when there is none. From then on each
     * MediaStopEvent drives the next step.
     */
    private void autoPlay(){
        mediaManager.stopPlayAudio();
        isAutoPlay = !isAutoPlay;
        autoPlayBtn.setSelected(isAutoPlay);
        if(isAutoPlay){
            homeworkManager.setCurQuestionIndex(0);
            updateAutoPlayViews(isAutoPlay);
            if(homeworkManager.getCurrentQuestion() != null){
                EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
            }else {
                scheduleNextPlay();
            }
        }else{
            updateAutoPlayViews(isAutoPlay);
        }
    }

    private void scheduleNextPlay(){
        // Reaching the last question of the last topic ends auto-play and refreshes views.
        if(homeworkManager.isLastTopic() && homeworkManager.isLastQuestion()){
            isAutoPlay = false;
            updateAutoPlayViews(isAutoPlay);
            updateView();
            return;
        }
        Topic curTopic = homeworkManager.getCurrentTopic();
        homeworkManager.nextQuestion();
        // A change of Topic object means the step crossed into the next topic, so the pager is
        // turned one page forward.
        if(curTopic != homeworkManager.getCurrentTopic()){
            nextPage();
        }
        if(homeworkManager.getCurrentQuestion() != null) {
            EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
        }else {
            // Without a current question no audio will play and no MediaStopEvent will come, so
            // the next step is retried after the gap instead.
            mainhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleNextPlay();
                }
            }, AUTO_PLAY_TIEM_GAP);
        }
    }

    private void preQuestion(){
        Topic curTopic = homeworkManager.getCurrentTopic();
        homeworkManager.prevQuestion();
        // When the step crosses into another topic, turning the page is enough: onPageSelected,
        // with needJumpPage false, moves the manager to that page's topic and plays from it.
        if(curTopic != homeworkManager.getCurrentTopic()){
            prePage();
            return;
        }
        if(homeworkManager.getCurrentQuestion() != null) {
            EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
        }
    }

    private void nextQuestion(){
        Topic curTopic = homeworkManager.getCurrentTopic();
        homeworkManager.nextQuestion();
        // Same topic check as in preQuestion; the page change hands control to onPageSelected.
        if(curTopic != homeworkManager.getCurrentTopic()){
            nextPage();
            return;
        }
        if(homeworkManager.getCurrentQuestion() != null) {
            EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(homeworkManager.getCurrentQuestion()));
        }
    }

    private void nextPage(){
        // Moves one page, which fires onPageSelected.
        viewPager.arrowScroll(View.FOCUS_FORWARD);
    }

    private void prePage(){
        viewPager.arrowScroll(View.FOCUS_BACKWARD);
    }

    /**
     * Starting locks paging and shows the mask; stopping unlocks paging, hides the mask and stops
     * audio.
     */
    private void updateAutoPlayViews(boolean isAutoPlay){
        if(isAutoPlay){
            viewPager.setScrollable(false);
            showMaskView();
            autoPlayBtn.setSelected(isAutoPlay);
        }else{
            viewPager.setScrollable(true);
            hideMaskView();
            autoPlayBtn.setSelected(isAutoPlay);
            mediaManager.stopPlayAudio();
        }
    }

    private void showMaskView(){
        maskView.setVisibility(View.VISIBLE);
        // The mask is made clickable and brought to front so that touches do not reach the
        // fragments underneath while auto-play runs.
        maskView.setClickable(true);
        maskView.bringToFront();
    }

    private void hideMaskView(){
        maskView.setVisibility(View.GONE);
    }

}
