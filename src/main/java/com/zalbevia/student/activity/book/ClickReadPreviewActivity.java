/*
 * Shows a book's click-read pages in a view pager, one fragment per topic. A tap on a question
 * arrives as a QuestionClicked event: the homework manager moves to that question, its audio plays
 * and the header, translation text and current page fragment are refreshed. Auto-play runs in
 * BookAutoPlayService, driven by intents, and its events move the pager (type 1), sync the
 * auto-play button and swipe lock (type 2) or handle the end of playback (type 3). The
 * needJumpPage flag links locateByCurQuestionIndex with the page listener, so a page change made
 * in code only refreshes the view instead of restarting from the page's first question. Mode 1
 * (ear training) gets a header with a question counter and a submit button instead of the preview
 * header.
 */
package com.zalbevia.student.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.adapter.ClickReadFragAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.ClickReadItemFragment;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.service.BookAutoPlayService;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.ScrollableViewPager;
import com.zalbevia.student.view.TrainEarDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//在线点读的预习页 点读页面
public class ClickReadPreviewActivity extends BaseBookPreviewActivity implements TrainEarDialog.EarDialogListener,
        ClickReadItemFragment.ClickReadActivityInterface {
    /**
     * Interval passed to ViewUtils.isFastClick by both auto-play buttons; when it reports a fast
     * click the start/pause intent is not sent.
     */
    private static final int AUTO_PLAY_TIEM_GAP = 1800;

    /**
     * Opens this screen for practice, using the exercise intent built by HwBaseActivity.
     */
    public static void StartExercise(Context context, Homework homework) {
        Intent it = HwBaseActivity.GetBookExerciseIntent(context, ClickReadPreviewActivity.class, homework);
        context.startActivity(it);
    }

    /**
     * Opens this screen for an assigned homework, carrying both the student's record and the
     * homework.
     */
    public static void StartHomework(Context context, StudentHomework stuHw, Homework homework) {
        Intent it = HwBaseActivity.GetHomeworkIntent(context, ClickReadPreviewActivity.class, stuHw, homework);
        context.startActivity(it);
    }

    private static final String TAG = ClickReadPreviewActivity.class.getSimpleName();

    BookManager bookManager;
    // 头部
    View headerBackBtn;
    View headerAutoPlayBtn;
    ImageView headerAutoPlayImg;

    View headerStartHwBtn;
    TextView headerStartHwTextView;

    public ScrollableViewPager viewPager;
    //文本
    View wordContainer;
    TextView wordTextView;

    /**
     * Intent extra for the starting question; the default 0 makes onCreate play the first question
     * instead of jumping.
     */
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    int questionIndex;

    boolean isMultiIn;
    /**
     * Set just before the pager is moved in code, so onPageSelected only refreshes the view and
     * then clears the flag.
     */
    boolean needJumpPage;
    ClickReadFragAdapter viewPagerAdapter;

    View previewMaskView;

    /**
     * Values 1 and 2 equal View.FOCUS_BACKWARD and View.FOCUS_FORWARD, which ViewPager.arrowScroll
     * treats as one page back and one page forward.
     */
    public static final int PRE_ORDER = 1;
    public static final int NEXT_ORDER = 2;

    /**
     * 以下是耳听模式头部的相关初始化新增的控件
     */
    View previewHeader;//头部容器
    TextView previewHeaderTitle;//题目进度
    View trainEarSubmitLayout;
    ImageView trainEarSubmitImg;

    /**
     * Created in initData; posts the delayed re-enable of swiping after a page settles.
     */
    Handler mainhandler;

    /**
     * Set to true in initData; playFirstQuestion only selects the current question automatically
     * while this is set.
     */
    boolean configAutoPlay;

    /**
     * Resets the page-jump flag, reads the starting question index and gets the shared managers;
     * onCreate calls it before initView.
     */
    private void initData() {
        isMultiIn = false;
        needJumpPage = false;
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);
        mainhandler = new Handler();
        bookManager = BookManager.GetInstance();
        configAutoPlay = true;
    }

    private void initView() {
        previewHeader = (View) this.findViewById(R.id.header_preview);
        headerBackBtn = previewHeader.findViewById(R.id.header_preview_back);
        headerAutoPlayBtn = previewHeader.findViewById(R.id.header_preview_autoplay_container);
        headerAutoPlayImg = (ImageView) previewHeader.findViewById(R.id.header_preview_autoplay_img);

        headerStartHwBtn = previewHeader.findViewById(R.id.header_preview_dohw);
        headerStartHwTextView = (TextView) previewHeader.findViewById(R.id.header_preview_dohw_text);

        viewPager = (ScrollableViewPager) this.findViewById(R.id.clickread_view_pager);

        wordContainer = this.findViewById(R.id.clickread_textcontainer);
        wordTextView = (TextView) this.findViewById(R.id.clickread_text);

        previewMaskView = this.findViewById(R.id.clickread_preview_mask);

        // Header first, then the translation line, then the pager, whose listener relies on
        // bookManager and mainhandler from initData.
        this.initHeadView();
        this.initTranslateView();
        this.initViewPagerView();

        // In ear-training mode the mask is shown and raised above the pager.
        if (isTrainEarMode) {
            previewMaskView.setVisibility(View.VISIBLE);
            previewMaskView.bringToFront();
        }
    }

    private void initHeadView() {
        initPrevNextLessonView();
        // Mode 1 gets the ear-training header; every other mode uses the preview header.
        if (studentHomework.mode == 1) {
            initTrainEarHead();
        } else {
            initPreviewHead();
        }
    }

    private void initTranslateView() {
        // The translation stays visible unless all of these hold: the homework is not from a local
        // book, mode is 1, hwConfig exists and translate is 3. For example, mode 1 online with
        // translate 3 hides it, and the same with translate 2 shows it.
        if (studentHomework.resolveIsFromLocalBook() || !(studentHomework.mode == 1) || homework.hwConfig == null || homework.hwConfig.translate != 3) {
            wordContainer.setVisibility(View.VISIBLE);
        } else {
            wordContainer.setVisibility(View.GONE);
        }

    }

    private void initViewPagerView() {
        viewPagerAdapter = new ClickReadFragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe by the user moves the manager to the new topic and plays its first
                // question.
                if (!needJumpPage) {
                    // Audio is not stopped during auto-play, so the service's own page turns don't
                    // cut off its playback.
                    if (!bookManager.isNowAutoPlaying()) {
                        mediaManager.stopPlayAudio();
                    }
                    homeworkManager.gotoTopic(position, true);
                    playFirstQuestion();
                } else {
                    // A page change made by locateByCurQuestionIndex: the manager already points
                    // at the right question, so only the views are refreshed.
                    updateView();
                    needJumpPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0, 1 and 2 are ViewPager's idle, dragging and settling states.
                switch (state) {
                    case 0:
                        Log.d("aaaaaa", "0");
                        break;
                    case 1:
                        Log.d("aaaaaa", "1");
                        break;
                    case 2:
                        Log.d("aaaaaa", "2");
                        // While a page settles, swiping is locked for 800 ms so one gesture can't
                        // run past several pages. Both the lock and the unlock are skipped during
                        // auto-play, because updateAutoPlayView controls the lock then.
                        if (!bookManager.isNowAutoPlaying()) {
                            viewPager.setScrollable(false);
                        }
                        mainhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!bookManager.isNowAutoPlaying()) {
                                    viewPager.setScrollable(true);
                                }
                            }
                        }, 800);
                }
            }
        });

    }

    private void initTrainEarHead() {
        previewHeaderTitle = (TextView) this.findViewById(R.id.header_preview_count);
        trainEarSubmitLayout = this.findViewById(R.id.header_preview_submit);
        trainEarSubmitImg = (ImageView) this.findViewById(R.id.header_preview_submit_img);

        previewHeader.setVisibility(View.VISIBLE);
        previewHeader.bringToFront();

        previewHeaderTitle.setVisibility(View.VISIBLE);
        // Starts at 1 out of the total; updateHeaderView changes it when the question changes.
        previewHeaderTitle.setText("1/" + homeworkManager.getQuestionCount());

        headerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });

        headerAutoPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick(AUTO_PLAY_TIEM_GAP)) {
                    return;
                }

                autoPlay();
            }
        });

        trainEarSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompleteDialog();
            }
        });

        // The submit button appears only when status is 1; the start-homework button is hidden in
        // ear mode either way.
        if (studentHomework.status == 1) {
            trainEarSubmitLayout.setVisibility(View.VISIBLE);
            headerStartHwBtn.setVisibility(View.GONE);
            updateSubmitBtn();
        } else {
            headerStartHwBtn.setVisibility(View.GONE);
        }
    }

    private void initPreviewHead() {
        // The base class sets up its header first; doHwContainer and doHwTextView used below are
        // inherited.
        super.initHeaderPreView();

        previewHeader.setVisibility(View.VISIBLE);
        previewHeader.bringToFront();

        headerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });

        headerAutoPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick(AUTO_PLAY_TIEM_GAP)) {
                    return;
                }

                autoPlay();
            }
        });
        // With a target exercise mode, the button shows that mode's name and opens it; without one
        // the button is hidden.
        if (this.gotoExerciseMode != null) {
            this.doHwContainer.setVisibility(View.VISIBLE);
            doHwTextView.setText(this.gotoExerciseMode.name);
            headerStartHwBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while auto-play is running; stopAutoPlay still ends any
                    // other non-zero auto-play status before switching mode.
                    if (bookManager.isNowAutoPlaying()) {
                        return;
                    }

                    stopAutoPlay();
                    gotoSelectTypeMode(gotoExerciseMode);
                }
            });
        } else {
            this.doHwContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by the page fragments and by playFirstQuestion. A null question keeps the current
     * one; the audio of the current question is then played (or skipped) and the views refreshed.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.QuestionClicked event) {
        Question question = event.getData();
        if (question != null) {
            homeworkManager.gotoQuestion(question);
        }
        playCurrentAudio(event.noPlayOriginSound);
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookAutoPlayService.BookAutoPlayEvent event) {
        // The end event is handled before the activity-state check, so it takes effect even when
        // the screen is not running. Ear mode counts one more full listen, shows the dialog and
        // refreshes the submit image. Otherwise the screen closes for non-mode-1 or local-book
        // homework.
        if (event.type == 3) {
            if (isTrainEarMode) {
                homeworkManager.addEarListenCount(homeworkManager.generateEarHwKey(studentHomework));
                showTrainEarDialog(this, false);
                updateSubmitBtn();
            } else if (studentHomework.mode != 1 || studentHomework.resolveIsFromLocalBook()) {
                finish();
            }
        }

        // Page and button updates are applied only while the activity is in the RUN state.
        if (activityState != BaseActivity.ActivityState.RUN) {
            return;
        }
        if (event.type == 1) {
            locateByCurQuestionIndex();
        } else if (event.type == 2) {
            updateAutoPlayView();
        }
    }

    /**
     * If the pager shows a different topic from the manager, the flag is set so the resulting
     * onPageSelected only refreshes. When the page already matches, setCurrentItem would not fire
     * onPageSelected, so the view is refreshed here directly.
     */
    private void locateByCurQuestionIndex() {
        if (homeworkManager.getCurTopicIndex() != viewPager.getCurrentItem()) {
            needJumpPage = true;
            viewPager.setCurrentItem(homeworkManager.getCurTopicIndex());
        } else {
            updateView();
        }
    }

    /**
     * Outside ear mode, swiping is disabled for as long as auto-play runs. The button's selected
     * state mirrors the playing flag.
     */
    private void updateAutoPlayView() {
        if (!isTrainEarMode) {
            viewPager.setScrollable(!bookManager.isNowAutoPlaying());
        }
        headerAutoPlayImg.setSelected(bookManager.isNowAutoPlaying());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the base class reports a tab redirect, no layout or data is set up; onResume checks
        // for this through the null pager.
        if (checkGotoTabFlag()) {
            return;
        }
        Log.d(TAG, "do clickread onCreate");
        // Keeps the screen on for the whole session, since playback can run without touches.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clickread_preview);
        initData();
        initView();


        // Ear mode opens the dialog first instead of playing. Otherwise a non-zero starting index
        // jumps to that question's page, and index 0 plays the first question in place.
        if (isTrainEarMode) {
            showTrainEarDialog(this, true);
        } else {
            if (questionIndex != 0) {
                homeworkManager.gotoQuestion(questionIndex);
                locateByCurQuestionIndex();
            } else {
                playFirstQuestion();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // Refreshes the pages and brings pager and button in line with any changes made by the
        // service while the screen was in the background.
        viewPager.getAdapter().notifyDataSetChanged();
        locateByCurQuestionIndex();
        updateAutoPlayView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through the same stop-and-finish path as the header button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBackEvent();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSubmitHwSuccess() {
        super.onSubmitHwSuccess();
        this.stopAutoPlay();
    }

    private void stopAutoPlay() {
        // Status 0 means the service has nothing to stop; otherwise a stop action is delivered
        // through startService.
        if (bookManager.getAutoPlayStatus() == 0) {
            return;
        }

        Intent intentService = new Intent(mActivity, BookAutoPlayService.class);
        intentService.setAction("ACTION_STOP_SERVICE");
        startService(intentService);
    }

    private void updateView() {
        this.updateHeaderView();
        this.updateTranslateView();
        this.updateViewPagerView();
    }

    private void updateSubmitBtn() {
        if (isTrainEarMode) {
            // Reads the listen count stored for trainEarHwIdKey, which the end-of-playback handler
            // increases. With listenRepeatTimes 3, a count of 2 shows btn_finish_n and a count of
            // 3 shows btn_finish_s.
            int curEarListenCount = DataUtils.GetPreference(this, "com_tiantian_student", trainEarHwIdKey, 0);
            if (curEarListenCount < homework.listenRepeatTimes) {
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_n);
            } else {
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_s);
            }
        }
    }

    private void updateHeaderView() {
        if (studentHomework.mode == 1) {
            int totalCount = homeworkManager.getQuestionCount();
            // The index is zero-based, so 1 is added and the result is capped at the total: with 5
            // questions, index 4 and index 5 both show "5/5".
            int currentIndex = Math.min(homeworkManager.getCurrentQuestionIndex() + 1, totalCount);
            previewHeaderTitle.setText(currentIndex + "/" + totalCount);
        }
    }

    @Override
    public void updateHeadView() {
        updateHeaderView();
    }

    private void updateTranslateView() {
        Question question = homeworkManager.getCurrentQuestion();
        if (question != null) {
            wordTextView.setText(question.nativeText);
        } else {
            // With no current question, the text falls back to a string resource.
            wordTextView.setText(Utils.getApp().getString(R.string.st_string_id323));
        }
    }

    private void updateViewPagerView() {
        // The adapter's items must be ClickReadItemFragment for this cast to hold; the fragment
        // for the current topic redraws its highlighted region.
        ClickReadItemFragment clickReadItemFragment = (ClickReadItemFragment) viewPagerAdapter.instantiateItem(viewPager, homeworkManager.getCurTopicIndex());
        clickReadItemFragment.updateCurrentZoomView(true);
    }

    /**
     * Auto-play is stopped before leaving so the service doesn't keep playing after the screen
     * closes.
     */
    private void handleBackEvent() {
        this.stopAutoPlay();
        mediaManager.stopPlayAudio();
        this.finish();
    }

    private void playCurrentAudio(boolean noPlayOriginSound) {
        Question question = homeworkManager.getCurrentQuestion();
        if (question != null) {
            // Mode 1 always plays the question audio. Other modes skip it when hwConfig.play is 3
            // or when the event asked for no original sound.
            if (studentHomework.mode == 1) {
                mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl), question.timeline);
            } else {
                // 决定播放音频的条件
                // 1. 教研的播放课文配置, 2. 选项是否带有音
                if (homeworkManager.getHomework().hwConfig != null) {
                    if (homeworkManager.getHomework().hwConfig.play == 3) {
                        return;
                    }
                }
                if (noPlayOriginSound) {
                    return;
                }
                mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl), question.timeline);
            }
        }
    }

    private void playFirstQuestion() {
        // Outside auto-play, a click on the current question is posted; its handler plays the
        // audio and refreshes, so this returns early. Otherwise only the view is refreshed.
        if (!bookManager.isNowAutoPlaying()) {
            if (configAutoPlay) {
                // 自由预习
                Question mQuestion = homeworkManager.getCurrentQuestion();
                if (mQuestion != null) {
                    EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(mQuestion));
                    return;
                }
            }
        }
        updateView();
    }

    private void autoPlay() {
        Intent intentService = new Intent(mActivity, BookAutoPlayService.class);
        intentService.setAction("ACTION_START_PAUSE_AUTOPLAY");
        // Online mode-1 homework auto-plays only the lesson; everything else plays across the
        // whole book.
        if (studentHomework.mode == 1 && !studentHomework.resolveIsFromLocalBook()) {
            intentService.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_LESSON");
        } else {
            intentService.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_BOOK");
        }

        // The same action both starts and pauses, so each tap toggles playback.
        ContextCompat.startForegroundService(mActivity, intentService);
    }

    private void nextPage() {
        viewPager.arrowScroll(NEXT_ORDER);
    }

    private void prePage() {
        viewPager.arrowScroll(PRE_ORDER);
    }

    @Override
    public void onClickAgain() {
        homeworkManager.gotoTopic(0, true);
        this.locateByCurQuestionIndex();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlay();
            }
        }, 300);
    }

    @Override
    public void onClickSubmit() {
        this.stopAutoPlay();
        showCompleteDialog();
    }

    @Override
    public ViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public boolean getIsAutoPlay() {
        return this.bookManager.isNowAutoPlaying();
    }

    @Override
    public boolean getIsClickReadRecording() {
        return false;
    }

}
