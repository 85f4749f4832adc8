/*
 * Pages through a homework's topics in a ViewPager, plays the current question's audio, and hands
 * auto-play to BookAutoPlayService through start/stop intents, updating itself from the service's
 * BookAutoPlayEvent. Event type 1 moves to the current question's page, and type 2 refreshes the
 * auto-play icon; both are handled only while the activity is RUN. Type 3 either records a listen
 * and opens the dialog in ear-training mode, or closes the screen depending on the homework's
 * mode. The needJumpPage flag marks page changes made by code so onPageSelected does not
 * re-navigate or replay them. In ear-training mode swiping is disabled and a counter and submit
 * button are shown, with the submit icon set by comparing the stored listen count to the
 * homework's listenRepeatTimes.
 */
package com.zalbevia.student.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.book.VerticalTopicAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.service.BookAutoPlayService;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.CompatibleViewPager;
import com.zalbevia.student.view.TrainEarDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朗读
 */

public class VerticalReadActivity
        extends BaseBookPreviewActivity
        implements TrainEarDialog.EarDialogListener {

    private CompatibleViewPager topicViewPager;
    private VerticalTopicAdapter verticalTopicAdapter;
    private View maskView;

    /**
     * getClass() is evaluated at runtime, so a subclass logs under its own simple name.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * Compared with the newly selected page in onPageSelected to tell homeworkManager whether the
     * move went forward or backward.
     */
    private int curPosition;    // 记录ViewPager上一次选中的页面
    private BookManager bookManager;

    private TextView previewHeaderTitle;    // 页码
    private View trainEarSubmitLayout;      // 听写模式的提交按钮。
    private ImageView trainEarSubmitImg;    // 提交按钮图标


    // Intents
    public static void Start(Context context, Homework homework) {
        Intent intent = GetBookExerciseIntent(context, VerticalReadActivity.class, homework);
        context.startActivity(intent);
    }

    /**
     * Builds the intent for a student's assigned homework with its local book, instead of a plain
     * book homework as above.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework localBook) {
        Intent intent = GetHomeworkIntent(context, VerticalReadActivity.class, studentHomework, localBook);
        context.startActivity(intent);
    }

    // Event Bus
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        hideShareView(event);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PlayVerticalQuestionEvent event) {
        // While the service is auto-playing it controls playback, so only the views are refreshed
        // and no extra play is started.
        updateView();

        if (!bookManager.isNowAutoPlaying()) {
            playAudio();
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateHeaderEvent event) {
        updateHeaderView();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PlayCurrentQuestionEvent event) {
        playAudio();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
        verticalTopicAdapter.updateQuestionView(true);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        verticalTopicAdapter.updateQuestionView(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookAutoPlayService.BookAutoPlayEvent event) {

        // 类型3：听写模式记一次听读并弹窗，其他情况按作业类型决定是否退出
        if (event.type == 3) {
            // The listen is counted under the key built from studentHomework before the dialog
            // shows, so updateSubmitBtn can read the new count.
            if (isTrainEarMode) {
                // 听写模式，记录一次听读
                homeworkManager.addEarListenCount(homeworkManager.generateEarHwKey(studentHomework));
                showTrainEarDialog(VerticalReadActivity.this,false);    // 弹出听写弹窗

                updateSubmitBtn();
                // 更新提交按钮时已检查是否听够遍数，因此不用再走分支
            } else {
                // The same test picks PLAY_SCOPE_LESSON in autoPlay, so a lesson-scope homework
                // stays open when playback ends, and every other case finishes the activity.
                if (studentHomework.mode == 1 && !studentHomework.resolveIsFromLocalBook()) {
                    // 不退出
                } else {
                    // 其他情况，退出页面
                    finish();
                }
            }
        }


        // Type 3 above is handled whatever the activity state; types 1 and 2 only touch views
        // while running, and onResume catches up on what was skipped.
        if (activityState != BaseActivity.ActivityState.RUN) return;

        if (event.type == 1) {
            // 调整到指定位置
            locatePageByCurQuestionIndex();
        } else if (event.type == 2) {
            // 刷新icon图标（自动播放控制按钮）
            updateAutoPlayViews();
        }
    }

    private void locatePageByCurQuestionIndex() {
        // The flag is set before setCurrentItem so the onPageSelected it triggers only refreshes
        // views and does not move homeworkManager or replay audio.
        verticalTopicAdapter.needJumpPage = true;
        // setCurrentItem to the page already shown does not fire onPageSelected, so this branch
        // sets the question position itself and clears the flag.
        if (homeworkManager.getCurTopicIndex() != topicViewPager.getCurrentItem()) {
            topicViewPager.setCurrentItem(homeworkManager.getCurTopicIndex());
        } else {
            verticalTopicAdapter.updateQuestionPosition(homeworkManager.getCurQuestionIndex());
            verticalTopicAdapter.needJumpPage = false;
        }
    }

    /**
     * The icon's selected state mirrors BookManager.isNowAutoPlaying, so the service's state alone
     * decides how it looks.
     */
    private void updateAutoPlayViews() {
        autoPlayImageView.setSelected(bookManager.isNowAutoPlaying());

    }
    // lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkGotoTabFlag()) return;

        // hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fullscreen hides the status bar, and FLAG_KEEP_SCREEN_ON stops the display from sleeping
        // during long reading sessions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_verticalread);

        bookManager = BookManager.GetInstance();

        initView();
        updateView();

        // 进入页面，播放录音
        if (isTrainEarMode) {
            showTrainEarDialog(VerticalReadActivity.this,true);    // 听写模式弹窗
        } else {
            // Outside ear-training mode the current question plays after 100 ms; in ear-training
            // mode the dialog opens instead and nothing plays yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAudio();
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        // Page and icon are re-synced here because BookAutoPlayEvent types 1 and 2 are dropped
        // while the activity is not running.
        super.onResume();

        // 定位到当前题目位置
        locatePageByCurQuestionIndex();
        updateAutoPlayViews();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the service gets its stop intent and local audio is
        // stopped.
        super.onBackPressed();

        // 停止自动播放
        stopAutoPlay();

        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onSubmitHwSuccess() {
        super.onSubmitHwSuccess();

        // 停止自动播放
        stopAutoPlay();
    }

    // 停止自动播放
    private void stopAutoPlay() {
        // When getAutoPlayStatus returns 0 the service is not contacted at all; otherwise the stop
        // action is sent with startService.
        if (bookManager.getAutoPlayStatus() == 0) return;

        Intent autoPlayServiceIntent = new Intent(mActivity, BookAutoPlayService.class);
        autoPlayServiceIntent.setAction("ACTION_STOP_SERVICE");
        startService(autoPlayServiceIntent);
    }


    // init view
    private void initView() {
        maskView = findViewById(R.id.verticalread_mask);
        initHeaderView();
        initBodyView();
        initShareView();

        // 听写模式下，阻止左右滑动
        if (isTrainEarMode) {
            topicViewPager.setPagingEnabled(false);
        }
    }

    private void initHeaderView() {

        super.initHeaderPreView();      // 头部view通用初始化
        initPrevNextLessonView();       // 上一课/下一课 按钮初始化

        // 页码view
        previewHeaderTitle = (TextView) findViewById(R.id.header_preview_count);

        // 听写模式中的完成按钮
        trainEarSubmitLayout = findViewById(R.id.header_preview_submit);
        trainEarSubmitImg = (ImageView) findViewById(R.id.header_preview_submit_img);

        // 返回按钮
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAutoPlay();
                finish();
            }
        });

        // 跳转练习按钮
        if (gotoExerciseMode != null) {
            // The exercise button does nothing while auto-play runs; otherwise it stops the
            // service before changing modes.
            doHwContainer.setVisibility(View.VISIBLE);
            doHwTextView.setText(gotoExerciseMode.name);
            doHwContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookManager.isNowAutoPlaying()) {
                        return;
                    }
                    stopAutoPlay();
                    gotoSelectTypeMode(gotoExerciseMode);
                }
            });
        }

        // 兼容听写模式
        if (isTrainEarMode) {
            previewHeaderTitle.setVisibility(View.VISIBLE);
            // Starts as "1/N" with N the question count, for example "1/12"; updateHeaderView
            // later replaces it with the real index.
            previewHeaderTitle.setText("1" + "/" + homeworkManager.getQuestionCount());
            trainEarSubmitLayout.setVisibility(View.VISIBLE);

            doHwContainer.setVisibility(View.GONE);

            updateSubmitBtn();  // 更新提交按钮状态
        }

        // 显示页码，隐藏跳转练习按钮
        if (studentHomework.mode == 1 && studentHomework.status != 1) {
            // This check runs after the ear-training block, so for mode 1 with a status other than
            // 1 the counter shows and the exercise button stays hidden in both cases.
            previewHeaderTitle.setVisibility(View.VISIBLE);
            previewHeaderTitle.setText("1" + "/" + homeworkManager.getQuestionCount());
            doHwContainer.setVisibility(View.GONE);
        }

        autoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlay();
            }
        });

        // 点击完成, 提示是否完成朗读
        trainEarSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按钮点击，不再检测次数
                showCompleteDialog();
            }
        });
    }

    /**
     * One action both starts and pauses the service; the scope extra is lesson for mode 1 homework
     * not from a local book, otherwise the whole book.
     */
    private void autoPlay() {
        Intent autoPlayServiceIntent = new Intent(mActivity, BookAutoPlayService.class);
        autoPlayServiceIntent.setAction("ACTION_START_PAUSE_AUTOPLAY");

        // 按作业类型选择自动播放范围
        if (studentHomework.mode == 1 && !studentHomework.resolveIsFromLocalBook()) {
            autoPlayServiceIntent.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_LESSON");
        } else {
            autoPlayServiceIntent.putExtra("INTENT_PLAY_SCOPE", "PLAY_SCOPE_BOOK");
        }

        // Started as a foreground service, the form newer Android versions need for a service
        // started while playback runs.
        ContextCompat.startForegroundService(mActivity, autoPlayServiceIntent);
    }


    private void initBodyView() {
        topicViewPager = (CompatibleViewPager) findViewById(R.id.verticalread_topicviewpager);
        // The adapter receives the pager itself, and its public needJumpPage flag is shared with
        // this activity's page listener.
        verticalTopicAdapter = new VerticalTopicAdapter(this, topicViewPager);
        topicViewPager.setAdapter(verticalTopicAdapter);
        topicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a page change made by the user (flag false) moves homeworkManager and plays
                // audio; changes made by locatePageByCurQuestionIndex skip this step.
                if (verticalTopicAdapter.needJumpPage == false) {
                    // 切换页面，并播放声音
                    if (position < curPosition) {
                        // Example: curPosition 3 and new page 2 call gotoTopic(2, false);
                        // selecting page 4 or the same page passes true.
                        homeworkManager.gotoTopic(position, false);
                    } else {
                        homeworkManager.gotoTopic(position, true);
                    }
                    playAudio();
                }


                // Views are refreshed and the flag cleared on every selection, so a forced jump
                // resets needJumpPage after its single page change.
                updateView();
                verticalTopicAdapter.needJumpPage = false;
                curPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged:  " + state);
            }
        });
    }


    // update view
    private void updateView() {
        // The header counter and the adapter's highlighted question are both taken from
        // homeworkManager's current indexes.
        updateHeaderView();
        verticalTopicAdapter.updateQuestionPosition(homeworkManager.getCurQuestionIndex());        // 更新数据
    }

    private void updateHeaderView() {
        // Evaluated left to right, the index and 1 are added as integers before string
        // concatenation, so index 4 of 10 shows "5/10".
        previewHeaderTitle.setText(homeworkManager.getCurrentQuestionIndex() + 1 + "/" + homeworkManager.getQuestionCount());
    }

    private void updateSubmitBtn() {

        if (isTrainEarMode) {

            final String key = trainEarHwIdKey;
            // The count is read from the preferences file under trainEarHwIdKey, with 0 when
            // missing; below listenRepeatTimes the _n icon shows, otherwise _s.
            int has_listen_count = DataUtils.GetPreference(VerticalReadActivity.this, "com_tiantian_student", key, 0);
            if (has_listen_count < homework.listenRepeatTimes) {
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_n);
            } else {
                trainEarSubmitImg.setImageResource(R.drawable.btn_finish_s);
            }
        }
    }

    public void playAudio() {
        playCurrentQuestion();
    }

    private void playCurrentQuestion() {

        // Nothing plays when there is no current question or it has no audioUrl; the audio is
        // played from its download save path along with its timeline.
        if (homeworkManager.getCurrentQuestion() == null) return;

        Question question = homeworkManager.getCurrentQuestion();

        if (question.audioUrl != null) {
            // A false result from startPlayAudio shows a text message to the user.
            if (!mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl), question.timeline)) {
                showText(Utils.getApp().getString(R.string.st_string_id324));
            }
        }
    }

    // 听写模式 ================================================================================================ start
    @Override
    public void onClickAgain() {
        // 从第一个题开始
        curPosition = 0;
        // curPosition is reset to 0 before locating, so the forced jump to page 0 sees no backward
        // move, and needJumpPage keeps onPageSelected from navigating again.
        homeworkManager.gotoTopic(0, true);     // （本文通过homeworkManager，管理题目顺位）
        locatePageByCurQuestionIndex();         // 定位到第一题

        // 延迟300ms，等待页面定位完成，再自动播放
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlay();
            }
        }, 300);
    }

    @Override
    public void onClickSubmit() {
        // The service is stopped before the completion dialog opens, so playback does not continue
        // behind it.
        stopAutoPlay();
        // 按钮点击，不再检测次数
        showCompleteDialog();
    }
    // 听写模式 ================================================================================================ end







    // 用于通过事件调用 updateHeaderView
    public static class UpdateHeaderEvent extends EventConsts.BaseEvent {

    }
}
