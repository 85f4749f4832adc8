/*
 * Pages horizontally through a homework's questions and plays each question's audio, while staying
 * in step with a background auto-play service. A swipe by the user moves homeworkManager to the
 * new question and starts its audio. Events from BookAutoPlayService do the opposite and move the
 * pager to whatever question the service reached. The needJumpPage flag tells onPageSelected which
 * of the two caused a page change. In train-ear mode paging stays locked, each finished
 * play-through is counted toward the homework's listenRepeatTimes, and a submit button reflects
 * that count. A share panel slides in and out over the pager.
 */
package com.zalbevia.student.activity.book;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.hw.HwHorizontalReadViewPagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.service.BookAutoPlayService;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;
import com.zalbevia.student.view.TrainEarDialog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements TrainEarDialog.EarDialogListener, so the ear dialog calls back into onClickAgain and
 * onClickSubmit.
 */
public class HorizontalReadActivity extends BaseBookPreviewActivity implements
        TrainEarDialog.EarDialogListener {

    /**
     * Duration in milliseconds for each share-panel animation, passed to YoYo.
     */
    private final static int ANIM_TIME = 300;

    JazzyViewPager viewPager;
    HwHorizontalReadViewPagerAdapter hwHorizontalReadViewPagerAdapter;

    private BookManager bookManager;

    /**
     * Set to true just before the pager is moved from code, so onPageSelected does not stop and
     * restart audio that the service already controls. It is cleared on every page selection.
     */
    private boolean needJumpPage;

    private TextView previewHeaderCount;

    private View trainEarSubmitLayout;
    private ImageView trainEarSubmitImg;

    /**
     * Both overloads build the intent through the base-class helpers and start this activity from
     * the given context.
     */
    public static void Start(Context context, Homework homework) {
        Intent intent = GetBookExerciseIntent(context, HorizontalReadActivity.class, homework);
        context.startActivity(intent);
    }

    public static void Start(Context context, Homework homework, StudentHomework studentHomework) {
        Intent intent = GetHomeworkIntent(context, HorizontalReadActivity.class, studentHomework, homework);
        context.startActivity(intent);
    }

    /**
     * The payload is cast to Integer and shown as share credit. The panel is hidden even when no
     * payload arrives.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess data) {
        if(data != null && data.getData() != null) {
            showShareCreditText((Integer)data.getData());
        }
        hideShareView();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent mediaStartEvent) {
        Log.d("Horizontal", "is start");
        // Hands the current question to the adapter so the matching page can start its playing
        // animation, and on MediaStopEvent stop it.
        hwHorizontalReadViewPagerAdapter.startPlayQuestionAnim(homeworkManager.getCurrentQuestion());
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent mediaStartEvent) { hwHorizontalReadViewPagerAdapter.stopPlayQuestionAnim(homeworkManager.getCurrentQuestion());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookAutoPlayService.BookAutoPlayEvent bookAutoPlayEvent){
        // Type 3 is handled before the RUN check, so it acts even while the activity is not in the
        // foreground. In train-ear mode it adds one listen count under the key built from
        // studentHomework, reopens the ear dialog with false, and refreshes the submit image.
        if(bookAutoPlayEvent.type == 3){
            if(isTrainEarMode){
                homeworkManager.addEarListenCount(homeworkManager.generateEarHwKey(studentHomework));
                showTrainEarDialog(this, false);
                updateSubmitBtn();
            } else {
                // 播放整个课程或作业还是点进来 点播放，不需要回去
                if(studentHomework == null || studentHomework.mode != 1 || studentHomework.resolveIsFromLocalBook()){
                    finish();
                }
            }
        }
        // Types 1 and 2 only update views and are dropped when not running; onResume repeats the
        // same sync, so the pager catches up later.
        if(activityState != BaseActivity.ActivityState.RUN){
            return;
        }
        if(bookAutoPlayEvent.type == 1){
            locatePageByCurQuestionIndex();
        } else if(bookAutoPlayEvent.type == 2){
            updateAutoPlayViews();
        }
    }

    private void locatePageByCurQuestionIndex() {
        // Only jumps when the indexes differ. setCurrentItem to the current item fires no
        // onPageSelected, so needJumpPage would stay true and silence the next user swipe.
        if(viewPager.getCurrentItem() != homeworkManager.getCurrentQuestionIndexIncludeEmptyTopic()) {
            needJumpPage = true;
            viewPager.setCurrentItem(homeworkManager.getCurrentQuestionIndexIncludeEmptyTopic());
        }
    }

    private void updateAutoPlayViews() {
        // While auto-play runs, swiping is disabled so the user cannot move away from the
        // service's question. In train-ear mode paging stays off as set in initView.
        autoPlayImageView.setSelected(bookManager.isNowAutoPlaying());
        if(!isTrainEarMode){
            viewPager.setPagingEnabled(!bookManager.isNowAutoPlaying());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports the tab flag, creation stops before any layout is set, and
        // no views or managers are initialised.
        if (checkGotoTabFlag()) {
            return;
        }

        // Keeps the screen awake for the whole reading session, including unattended auto-play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_horizontalread);
        bookManager = BookManager.GetInstance();

        initView();

        // Train-ear mode opens the dialog with true instead of playing. Otherwise the first
        // question's audio starts after a 500 ms delay.
        if(isTrainEarMode){
            showTrainEarDialog(this, true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrentQuestion();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs pager, play button and paging state with the service after any events skipped
        // while paused.
        locatePageByCurQuestionIndex();
        updateAutoPlayViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the service (if active) and any audio after the base back handling.
        stopAutoPlay();
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onSubmitHwSuccess(){
        stopAutoPlay();
    }

    private void initView() {
        initHeaderPreView();
        initBodyView();
        initShareView();
        if (isTrainEarMode) {
            // Train-ear mode locks paging from the start.
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    protected void initHeaderPreView(){
        super.initHeaderPreView();
        initPrevNextLessonView();
        previewHeaderCount = findViewById(R.id.header_preview_count);
        TextView previewHeaderTitle = findViewById(R.id.header_preview_title);
        if(StringUtils.isNotEmpty(homework.info)){
            previewHeaderTitle.setVisibility(View.VISIBLE);
            previewHeaderTitle.setText(homework.info);
        }

        // Places the count text to the left of the navigation container.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewHeaderCount.getLayoutParams();
        lp.addRule(RelativeLayout.LEFT_OF, R.id.horizontalread_nav_container);
        previewHeaderCount.setLayoutParams(lp);
        trainEarSubmitLayout = findViewById(R.id.header_preview_submit);
        trainEarSubmitImg = findViewById(R.id.header_preview_submit_img);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAutoPlay();
                finish();
            }
        });
        // Without gotoExerciseMode the do-homework button is hidden. Its click is ignored while
        // auto-play runs, and otherwise it stops the service before switching mode.
        if (gotoExerciseMode != null) {
            doHwContainer.setVisibility(View.VISIBLE);
            doHwTextView.setText(gotoExerciseMode.name);
            doHwContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(bookManager.isNowAutoPlaying()){
                        return;
                    }
                    stopAutoPlay();
                    gotoSelectTypeMode(gotoExerciseMode);
                }
            });
        } else {
            doHwContainer.setVisibility(View.GONE);
        }

        previewHeaderCount.setVisibility(View.VISIBLE);
        // Starts as "1/" plus getQuestionCount(); updateHeaderView at the end replaces it with
        // counts that include empty topics.
        previewHeaderCount.setText("1/" + homeworkManager.getQuestionCount());

        if(isTrainEarMode){
            trainEarSubmitLayout.setVisibility(View.VISIBLE);
            doHwContainer.setVisibility(View.GONE);
            updateSubmitBtn();
        }

        // This hides the do-homework button even when gotoExerciseMode set it visible.
        if(studentHomework.mode == 1 && studentHomework.status != 1){
            doHwContainer.setVisibility(View.GONE);
        }

        autoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoPlay();
            }
        });

        trainEarSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCompleteDialog();
            }
        });
        updateHeaderView();
    }

    private void stopAutoPlay(){
        // A status of 0 skips the stop request, so no service start is issued for nothing.
        // Otherwise the service receives ACTION_STOP_SERVICE through startService.
        if(bookManager.getAutoPlayStatus() == 0){
            return;
        }
        Intent stopIntent = new Intent(mActivity, BookAutoPlayService.class);
        stopIntent.setAction("ACTION_STOP_SERVICE");
        startService(stopIntent);
    }

    private void initBodyView() {
        viewPager = (JazzyViewPager) findViewById(R.id.horizontalread_viewpager);
        // Pages are built from the topic list, so pager positions line up with the
        // include-empty-topic indexes used everywhere else here.
        hwHorizontalReadViewPagerAdapter = new HwHorizontalReadViewPagerAdapter(this, homeworkManager.getTopicList());
        viewPager.setAdapter(hwHorizontalReadViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only a user swipe outside auto-play stops the current audio, moves the manager
                // and plays the new question. For code-driven jumps the manager is already
                // positioned.
                if(!bookManager.isNowAutoPlaying() && !needJumpPage){
                    if(mediaManager.isPlaying()){
                        mediaManager.stopPlayAudio();
                    }
                    homeworkManager.gotoQuestionIncludeEmptyTopic(i);
                    playCurrentQuestion();
                }
                needJumpPage = false;
                updateHeaderView();
                // The bottom area and header refresh on every selection, whatever its cause.
                hwHorizontalReadViewPagerAdapter.updateBottomView(homeworkManager.getCurrentQuestion());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initShareView(){
        shareContainer = findViewById(R.id.horizontalread_share_container);
        shareView = findViewById(R.id.horizontalread_share);
        shareBlankView = findViewById(R.id.horizontalread_share_blank);
        shareWxTimeLineContainer = findViewById(R.id.horizontalread_sharetimeline_container);
        shareWxFriendsContainer = findViewById(R.id.horizontalread_sharefriends_container);
        shareBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShareView();
            }
        });
        shareWxTimeLineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both share targets pass the current topic's lessonId, 0, and the homework's
                // current mode and type as bytes; only the ShareType differs.
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, 0, homework.curTypeAndMode.mode.byteValue(), homework.curTypeAndMode.type.byteValue(), ShareUtils.ShareType.WxTimeline);
            }
        });
        shareWxFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, 0, homework.curTypeAndMode.mode.byteValue(), homework.curTypeAndMode.type.byteValue(), ShareUtils.ShareType.WxFriends);
            }
        });
    }

    private void updateHeaderView() {
        // Shown one-based, for example index 0 of 12 topics reads "1/12".
        previewHeaderCount.setText((homeworkManager.getCurrentQuestionIndexIncludeEmptyTopic() + 1) + "/" + homeworkManager.getQuestionCountIncludeEmptyTopic());
    }

    private void updateSubmitBtn(){
        if(isTrainEarMode){
            // Compares the stored listen count (default 0) with listenRepeatTimes. With 2 of 3 it
            // shows btn_finish_n; at 3 or more, btn_finish_s.
            int nowEarCount = DataUtils.GetPreference(this, "com_tiantian_student", trainEarHwIdKey, 0);
            if(nowEarCount < homework.listenRepeatTimes.intValue()){
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_n);
            } else {
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_s);
            }
        }
    }

    private void playCurrentQuestion(){
        // Audio starts only when a current question with an audioUrl exists. A message appears
        // only when startPlayAudio returns false; questions without audio fail silently.
        if (homeworkManager.getCurrentQuestion() != null && homeworkManager.getCurrentQuestion().audioUrl != null &&
                !mediaManager.startPlayAudio(homeworkManager.getCurrentQuestionAudioPath())) {
            showText(Utils.getApp().getString(R.string.st_string_id324));
        }
    }

    @Override
    public void showShareView() {
        // The panel slides in from the right. As it starts, the container is made visible and
        // faded in at the same duration.
        YoYo.with(Techniques.SlideInRight).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                shareContainer.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(ANIM_TIME)
                        .playOn(shareContainer);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(ANIM_TIME).playOn(shareView);
    }

    public void hideShareView() {
        // The container fades out while the panel slides out. The container is set GONE only when
        // the fade ends, so it stays visible for the animation.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.SlideOutRight).duration(ANIM_TIME).playOn(shareView);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                shareContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(ANIM_TIME).playOn(shareContainer);
    }

    private void autoPlay(){
        // The same action toggles start and pause in the service.
        Intent startPauseIntent = new Intent(mActivity, BookAutoPlayService.class);
        startPauseIntent.setAction("ACTION_START_PAUSE_AUTOPLAY");
        // Mode 1 homework that is not from the local book limits playback to the lesson;
        // everything else plays the whole book.
        if(studentHomework.mode == 1 && ! studentHomework.resolveIsFromLocalBook()){
            startPauseIntent.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_LESSON");
        } else {
            startPauseIntent.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_BOOK");
        }
        ContextCompat.startForegroundService(mActivity, startPauseIntent);
    }

    @Override
    public void onClickAgain(){
        // Rewinds to question 0 with gotoQuestion, moves the pager there through the jump flag,
        // then restarts auto-play after 300 ms.
        homeworkManager.gotoQuestion(0);
        locatePageByCurQuestionIndex();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlay();
            }
        }, 300);
    }

    @Override
    public void onClickSubmit(){
        // Stops auto-play before opening the completion dialog, so audio does not keep running
        // behind it.
        stopAutoPlay();
        showCompleteDialog();
    }
}
