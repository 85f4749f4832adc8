/*
 * Runs a timed evaluation session: it starts the session on the server, downloads the topic files,
 * then shows topics one at a time in a pager the user cannot swipe. Each topic gets a countdown of
 * its evalTimeLimit seconds, which begins only when auto-play of that topic completes. When the
 * countdown reaches zero the screen moves to the next topic, or first posts a forced record stop
 * if a recording is running. Event-bus handlers for recording, question and auto-play events share
 * the isRecording and remainTime state with the timer and the next button. After the last topic
 * the answers are uploaded, and the cycle either repeats with a new batch of topics or ends on the
 * result screen.
 */
package com.zalbevia.student.activity.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.mix.EvalTopicFragAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalFinishResponse;
import com.zalbevia.student.response.EvalStartResponse;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.student.view.CompatibleViewPager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluationActivity extends BaseActivity {

    /**
     * Intent key for the evaluation id; onCreate reads it back with a default of 2 when it is
     * absent.
     */
    static final String INTENT_EVAL_INDEX = "INTENT_EVAL_INDEX";

    /**
     * The int passed here becomes evalId in onCreate, which is then handed to EvaluationManager.
     */
    public static void Start(Context context, int evalIndex) {
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra(INTENT_EVAL_INDEX, evalIndex);
        context.startActivity(intent);
    }

    CompatibleViewPager viewPager;
    EvaluationManager evaluationManager;
    TextView headerTimeTV;
    TextView headerNextBtn;

    int evalId;
    int studentEvalId;
    EvalTopicFragAdapter evalTopicFragAdapter;

    /**
     * Set by the record start and stop events; when the countdown runs out it decides between
     * forcing the recording to stop and moving on at once.
     */
    boolean isRecording = false;

    Timer timer;
    /**
     * Milliseconds left on the current topic, set to evalTimeLimit * 1000 in startAutoPlay; for
     * example, a limit of 30 gives 30000, and 30 ticks of 1000 bring it to zero.
     */
    int remainTime;
    TimerTask countDownTimerTask;
    /**
     * Timer ticks run on the Timer's own thread, so they are posted through this main-looper
     * handler before they touch remainTime or views; onDestroy clears its queue.
     */
    Handler mainHandler;

    /**
     * Posted from onPause and onResume so event-bus listeners can react when this screen is hidden
     * or shown.
     */
    public static class ActivityVisibilityChangedEvent extends EventConsts.BaseEvent {
        public boolean isVisible;

        public ActivityVisibilityChangedEvent(boolean isVisible) {
            this.isVisible = isVisible;
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.RecordStartEvent event) {
        isRecording = true;
        checkTopicFinished();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.RecordStopEvent event) {
        isRecording = false;
        // A countdown that ran out during recording stopped the timer and forced the recording to
        // stop without advancing, so this stop event is what moves on to the next topic.
        if (remainTime <= 0) {
            nextTopic();
        }
        checkTopicFinished();
    }

    @Subscribe
    public void onQuestionOperated(EventConsts.QuestionOperatedEvent event) {
        checkTopicFinished();
    }

    @Subscribe
    public void onAutoPlayCompleted(EventConsts.AutoPlayCompleteEvent event) {
        // Answer time is counted only after the topic's auto-play finishes, so playback does not
        // use up the limit.
        startCountDownTimerTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole timed session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_evaluation);
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });

        setTitle("NELTS");

        headerTimeTV = findViewById(R.id.header_right_layout_text);
        headerNextBtn = findViewById(R.id.header_right_layout_btn);
        headerNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topic topic = evaluationManager.getTopics().get(viewPager.getCurrentItem());

                // Disabled while the asynchronous answer check runs, to prevent repeated taps. An
                // empty result means the topic is answered, and nextTopic runs. A non-empty result
                // is the message shown in the toast, and the button is enabled again.
                headerNextBtn.setClickable(false);
                TopicUtils.judgeTopicAnswered(topic, new TopicUtils.TopicAnsweredListener() {
                    @Override
                    public void onResult(String result) {
                        if (StringUtils.isEmpty(result)) {
                            nextTopic();
                        } else {
                            headerNextBtn.setClickable(true);
                            ToastUtils.showShort( result);
                        }
                    }
                });

            }
        });

        mainHandler = new Handler(Looper.getMainLooper());
        evalId = getIntent().getIntExtra(INTENT_EVAL_INDEX, 2);
        evaluationManager = EvaluationManager.getInstance();
        evaluationManager.setEvalId(evalId);


        viewPager = findViewById(R.id.evaluation_viewPager);
        // Swiping is off, so pages change only through setCurrentItem in nextTopic and updateView.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the loading view that nextTopic showed before switching pages, then resets
                // the header and timer for the newly shown topic.
                hideLoading();
                startAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Begins the chain: start the session, download its files, then build the pages.
        getCreateData();
    }



    @Override
    protected void onPause() {
        super.onPause();
        EventManager.GetInstance().post(new ActivityVisibilityChangedEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.GetInstance().post(new ActivityVisibilityChangedEvent(true));
    }

    @Override
    protected void onDestroy() {
        // The Timer thread must be cancelled, or it keeps posting ticks. Removing the handler's
        // messages drops ticks already queued, so none run against a destroyed screen.
        stopCountDownTimerTask();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    private void handleBackEvent() {
        // Only the confirm button stops the countdown and audio and closes the screen; with a null
        // cancel listener the session simply continues.
        DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id339), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountDownTimerTask();
                MediaManager.GetInstance(EvaluationActivity.this).stopPlayAudio();
                finish();
            }
        }, null);
    }

    private void getCreateData() {
        hideHintView();
        showLoading(null);
        networkManager.evalStart(evalId, new RequestListener<EvalStartResponse>() {
            @Override
            public void onSuccess(EvalStartResponse data) {
                hideLoading();
                // Stored in the shared manager, and read back in uploadAnswerAndGetMore when
                // finishEval is called.
                evaluationManager.setStudentEvalId(data.studentEvaluationId);
                evaluationManager.setTopics(data.topics);
                downloadEvalData();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // The retry view restarts the whole start request.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCreateData();
                    }
                });
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private void downloadEvalData() {
        showProgressView(Utils.getApp().getString(R.string.st_string_id340));
        updateProgressView(0.0F);
        // Progress callbacks drive the progress view; on failure it is hidden and a retry view
        // repeats only the download, not the session start.
        evaluationManager.downLoadEvalFiles(this.networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> errors) {
                if (success) {
                    updateView();
                } else {
                    // Only the first error is reported; with no error list a generic message is
                    // shown instead.
                    if (errors != null && errors.size() > 0) {
                        networkManager.handleNetworkFailure(errors.get(0), null);
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id304));
                    }
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadEvalData();
                        }
                    });
                }
                hideProgressView();
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    private void updateView() {
        evalTopicFragAdapter = new EvalTopicFragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(evalTopicFragAdapter);
        // Selecting page 0 when it is already current does not fire onPageSelected, so
        // startAutoPlay is called directly below.
        viewPager.setCurrentItem(0, false);
        startAutoPlay();
    }

    private void startAutoPlay() {
        // Stops audio left from the previous topic and resets the next button to its unanswered
        // look and a clickable state. It then posts StartAutoPlayEvent; the countdown waits for
        // the matching AutoPlayCompleteEvent.
        MediaManager.GetInstance(this).stopPlayAudio();
        findViewById(R.id.header_right_layout).setVisibility(View.VISIBLE);
        headerNextBtn.setClickable(true);
        headerNextBtn.setBackgroundResource(R.drawable.btn_nexttopic_n);
        // For example, evalTimeLimit 45 gives remainTime 45000.
        remainTime = evaluationManager.getTopics().get(viewPager.getCurrentItem()).evalTimeLimit * 1000;
        updateTimerTextByRemainTime();
        EventManager.GetInstance().post(new EventConsts.StartAutoPlayEvent());
    }

    // Ticks once per second on the main thread and moves on when the time runs out
    private void startCountDownTimerTask() {
        // Cancels any previous timer first, so two timers never tick at once.
        stopCountDownTimerTask();
        timer = new Timer();
        countDownTimerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task is scheduled with no delay, so the first tick fires right away;
                        // for example, 45000 shows as 44000 almost immediately.
                        remainTime -= 1000;
                        updateTimerTextByRemainTime();
                        // remainTime starts as whole seconds in milliseconds and drops by 1000 per
                        // tick, so for a positive limit it lands exactly on 0.
                        if (remainTime == 0) {
                            // While recording, the timer stops and the recorder is told to stop;
                            // the RecordStopEvent handler then advances because remainTime is no
                            // longer positive.
                            if (isRecording) {
                                stopCountDownTimerTask();
                                EventManager.GetInstance().post(new EventConsts.ForceStopRecordEvent());
                            } else {
                                nextTopic();
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(countDownTimerTask, 0, 1000);
    }

    /**
     * The null checks let this run repeatedly, and before any timer has been created.
     */
    private void stopCountDownTimerTask() {
        if (countDownTimerTask != null) {
            countDownTimerTask.cancel();
            countDownTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void updateTimerTextByRemainTime() {
        // The last ten seconds are shown in pink_a: 10000 turns pink, while 11000 stays black_b.
        if (remainTime <= 10 * 1000) {
            headerTimeTV.setTextColor(ContextCompat.getColor(this, R.color.pink_a));
        } else {
            headerTimeTV.setTextColor(ContextCompat.getColor(this, R.color.black_b));
        }
        headerTimeTV.setText(CommonUtils.GetMinString(remainTime));
    }

    /**
     * Changes only the next button's background: _s when judgeTopicAnswered returns an empty
     * result, meaning answered, and _n otherwise. Clickability is left as it is.
     */
    private void checkTopicFinished() {
        int currentIndex = viewPager.getCurrentItem();
        TopicUtils.judgeTopicAnswered(evaluationManager.getTopics().get(currentIndex), new TopicUtils.TopicAnsweredListener() {
            @Override
            public void onResult(String result) {
                if (StringUtils.isEmpty(result)) {
                    headerNextBtn.setBackgroundResource(R.drawable.btn_nexttopic_s);
                } else {
                    headerNextBtn.setBackgroundResource(R.drawable.btn_nexttopic_n);
                }
            }
        });
    }

    private void nextTopic() {
        // The countdown stops before leaving the topic so no tick lands on the old page. A running
        // recording is told to stop.
        stopCountDownTimerTask();
        if (isRecording) {
            EventManager.GetInstance().post(new EventConsts.ForceStopRecordEvent());
        }

        int currentIndex = viewPager.getCurrentItem();
        // With 5 topics, index 4 satisfies 4 >= 4 and triggers the upload. Lower indexes show
        // loading and move one page on, and onPageSelected hides the loading view again.
        if (currentIndex >= evaluationManager.getTopics().size() - 1) {
            MediaManager.GetInstance(this).stopPlayAudio();
            uploadAnswerAndGetMore();
        } else {
            showLoading(Utils.getApp().getString(R.string.st_string_id342));
            viewPager.setCurrentItem(currentIndex + 1, false);
        }
    }

    private void uploadAnswerAndGetMore() {
        showProgressView(Utils.getApp().getString(R.string.st_string_id81));
        // Uploads the answers through UploadFileManager; on success the manager may hold a further
        // batch in tempTopics.
        evaluationManager.nextEval(networkManager, UploadFileManager.getInstance(), new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> errors) {
                updateProgressView(1.0F);
                if (success) {
                    // A non-empty next batch replaces the topics and refreshes the pages, then
                    // goes through download and updateView again, starting from page 0.
                    if (evaluationManager.getTempTopics() != null && evaluationManager.getTempTopics().size() > 0) {
                        evaluationManager.setTopics(evaluationManager.getTempTopics());
                        evalTopicFragAdapter.notifyDataSetChanged();
                        downloadEvalData();
                    } else {
                        showLoading(null,STYLE_TRANSPARENT);
                        // No further batch means the evaluation is over. The stored student
                        // evaluation id closes it on the server, and on success the refresh event
                        // is posted, the result screen opens and this screen closes.
                        networkManager.finishEval(evaluationManager.getStudentEvalId(), new RequestListener<EvalFinishResponse>() {
                            @Override
                            public void onSuccess(EvalFinishResponse data) {
                                hideLoading();
                                EventManager.GetInstance().post(new EventConsts.RefreshEvaluationEvent());
                                EvaluationResultActivity.Start(EvaluationActivity.this, data.studentEvaluation.id);
                                EvaluationActivity.this.finish();
                            }

                            @Override
                            public void onFailure(BaseException exception, Throwable throwable) {
                                // Re-enabled so the user can tap next again to retry the finish.
                                headerNextBtn.setClickable(true);
                                hideLoading();
                                networkManager.handleNetworkFailure(exception, throwable);
                            }
                        });
                    }
                } else {
                    headerNextBtn.setClickable(true);
                    networkManager.handleNetworkFailureList(errors);
                }
                hideProgressView();
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

}
