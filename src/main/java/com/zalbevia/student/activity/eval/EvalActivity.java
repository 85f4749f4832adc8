/*
 * Runs one graded test session in which each question is shown, answered by recording, tapping a
 * choice or filling blanks, and then scored on the device. loadEvalTopics fetches a batch of
 * topics along with the answers collected so far, downloads their media, and calls
 * showEvalContent. That method lays out the topic, question and answer area, then either
 * auto-plays the visible media in a fixed order or starts the per-question countdown. Submitting,
 * by button or by timeout, scores the question into evalQuestions and either moves to the next
 * question or asks the server again. When the server returns no topics, the session is created and
 * the app opens the result screen.
 */
package com.zalbevia.student.activity.eval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.common.AlertDialogHelper;
import com.zalbevia.utils.WindowHelper;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.BaseActivity2;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.manager.AnimationManager;
import com.zalbevia.student.manager.AppConfig;
import com.zalbevia.student.manager.AudioManager;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.manager.Recorder;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.EvalCreateResponse;
import com.zalbevia.student.response.EvalTopicsResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.EvalQuestion;
import com.zalbevia.student.response.vo.IflyHandleOption;
import com.zalbevia.student.response.vo.KdxfEvalResult;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.adapter.eval.OptionGridAdapter;
import com.zalbevia.student.adapter.eval.OptionListAdapter;
import com.zalbevia.student.listener.KdxfEvalListener;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.VideoView;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EvalActivity extends BaseActivity2 {

    /**
     * Push messages are deliberately ignored while a test is running.
     */
    @Override
    protected void onPushResponse(BasePushResponse resp) {

    }

    /**
     * The id travels as the "EVAL_ID" extra, and onCreate reads it back with a default of 0.
     */
    public static void start(Context context,int evalId) {
        Intent intent = new Intent(context, EvalActivity.class);
        intent.putExtra("EVAL_ID",evalId);
        context.startActivity(intent);
    }

    /**
     * Advances the auto-play sequence when playback of the current item ends. For option audio
     * (code 4) each stop moves to the next option, and the sequence index only moves once every
     * option has played. With three options, optionIndex goes 1, 2, 3, and at 3 the sequence moves
     * on. Outside timed play it only stops the animation and redraws the grid.
     */
    @Subscribe
    public void onEventMainThread(Events.LessonStopEvent e) {
        animManager.stop();
        if(optionGridAdapter!=null)optionGridAdapter.notifyDataSetChanged();
        if(timedPlay) {
            if (4 == playSequence.get(sequenceIndex)) {
                optionIndex = optionIndex + 1;
                if (optionIndex >= evalManager.getCurrentQuestion().questionSelections.selections.size()) {
                    sequenceIndex = sequenceIndex + 1;
                }
                playNextStep();
            } else {
                sequenceIndex = sequenceIndex + 1;
                playNextStep();
            }
        }
    }

    /**
     * Singleton that holds the topic list, the current question and the local file paths; it is
     * shared with the download and submit steps.
     */
    private EvaluationManager evalManager;
    private Recorder recorder;
    private int evalId;
    private EvalTopicsResponse topicsResponse;
    private LayoutInflater inflater;

    private View rootView;
    private ScrollView scrollView;
    private View hintView,maskView;
    private CircleProgressBar timeProgress;
    private ImageView closeButton;
    private ProgressBar loadingBar;

    /**
     * Decides whether the slide-in animation runs in showEvalContent; that method resets it to
     * false after every layout.
     */
    private boolean slideShown; //滚动动画是否出现过

    //题目中描述部分
    private View imageContainer,topicAudioContainer;
    private ImageView topicImage,topicAudio; //题目描述图片
    private View videoContainer;
    private VideoView topicVideo; //题目描述视频
    private TextView topicTitle; //标题文本

    //题目中问题部分
    private View questionAudioContainer; //问题音频播放
    private ImageView questionAudio; //问题播放的动画view
    private TextView questionTitle; //问题
    private TextView questionTip; //问题附加提示
    
    //候选，答案选择部分
    private TagFlowLayout blankFlowLayout;
    private TagAdapter blankAdapter;
    private ListView optionList; //选择题的选项
    private OptionListAdapter optionListAdapter;
    private GridView optionGrid;    //选择题的选项grid
    private OptionGridAdapter optionGridAdapter;
    private TagFlowLayout candidateFlowLayout; //单词组合的候选词汇
    private TagAdapter candidateAdapter;
    private View answerAudioContainer;
    private ImageView recordButton; //录音按钮
    private ImageView answerAudio; //答案回听
    private TextView confirmButton; //提交答案,当录音，选词,选答案后可点击.

    /**
     * Maps a question id to the QuestionSelection the student picked; collectAnswers reads it to
     * score choice questions.
     */
    public Map<Integer,Object> answers; //用于存储所有题目的答案

    private AudioManager audioPlayer;
    private AnimationManager animManager;

    private TextView kdxfText;

    /**
     * True between startRecording and the end of recording; the countdown uses it to decide
     * between stopping the recording and submitting directly.
     */
    private boolean recording;
    private boolean answerPlaying;
    /**
     * Set when the kdxf evaluator reports onStart. onError uses it to tell a failure after
     * recording began, which is shown to the user, from one before it began, which falls back to a
     * plain recording.
     */
    private boolean kdxfFallback;
    /**
     * True while the media sequence is auto-playing. During that time user input is limited and
     * the grid ignores taps when option audio is part of the sequence.
     */
    public boolean timedPlay=false;
    /**
     * Maps each filled blank view to the candidate view placed in it. It stops one candidate from
     * being used twice and is how a tapped blank finds the word to return.
     */
    private HashMap<TextView, TextView> blankFilled;

    private List<Integer> playSequence;   //按照顺序播放音频,包括1,问题描述视频 2,问题描述音频 3,问题音频 4,选项音频
    /**
     * Position in playSequence that playNextStep plays next; once it reaches the list size,
     * auto-play ends.
     */
    private int sequenceIndex;
    private List<EvalQuestion> evalQuestions = new ArrayList<>();
    /**
     * Which grid option is playing during step 4; it resets to 0 in prepareTimedSequence.
     */
    private int optionIndex = 0;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Milliseconds left for the current question. It is set from evalTimeLimit and lowered by 100
     * on each tick, and startCountdown does not reset it, so a pause and resume carries on from
     * the remaining time.
     */
    private int remainingMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval);
        evalId = getIntent().getIntExtra("EVAL_ID",0);
        evalManager = EvaluationManager.getInstance();
        // The manager is a singleton, so state left by an earlier session is cleared before the
        // new id is stored.
        evalManager.clear();
        evalManager.setEvalId(evalId);
        audioPlayer = AudioManager.getInstance(getApplicationContext());
        animManager = AnimationManager.getInstance();
        recorder = Recorder.getInstance(EvalActivity.this);
        recorder.setKdxfEnabled(true);
        inflater = LayoutInflater.from(EvalActivity.this);
        blankFilled = new HashMap<>();
        answers = new HashMap<>();
        initAudioConfig();
        // Views must be bound before loadEvalTopics, because it hides scrollView and may show the
        // error hint right away.
        initViews();
        loadEvalTopics();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // If the activity was stopped during auto-play, the sequence is abandoned rather than
        // resumed and the student gets full control back. setInteractionEnabled needs
        // playSequence, which is set whenever timedPlay is true.
        if (timedPlay){
            timedPlay = false;
            setInteractionEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch no topics are loaded yet, so no countdown starts here. showEvalContent
        // starts it once the download finishes.
        if (evalManager.getTopics()!=null && evalManager.getTopics().size()>0) {
            startCountdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the timer but keeps remainingMs, so the question's time does not run
        // while the screen is hidden.
        stopCountdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(topicVideo!=null)topicVideo.pause();
        audioPlayer.stop();
        // The recorder is released on stop, so a recording in progress is dropped when the
        // activity leaves the foreground.
        recorder.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled again here in case a callback restarted it after onPause.
        stopCountdown();
        if(topicVideo!=null) {
            topicVideo.pause();
            topicVideo.releasePlayer();
        }
        animManager.release();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Back asks for confirmation and returns true, so the default back handling never
            // finishes the activity by itself.
            case KeyEvent.KEYCODE_BACK:
                AlertDialogHelper.show(mActivity, "确定要退出等级测试吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    private void initViews() {
        rootView =  findViewById(R.id.root);
        scrollView = (ScrollView)findViewById(R.id.hwmix_scroll);
        hintView = findViewById(R.id.hintview);
        maskView = findViewById(R.id.maskview);
        closeButton = (ImageView)findViewById(R.id.eval_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.show(mActivity, "确定要放弃测评？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);

            }
        });
        initProgressBar();
        initTopicViews();
        initQuestionViews();
        initOptionViews();
    }


    private void initProgressBar(){
        timeProgress = (CircleProgressBar)findViewById(R.id.eval_time_progress);
    }

    /**
     * 初始化问题描述
     */
    private void initTopicViews() {
        imageContainer =  findViewById(R.id.eval_image_container);
        topicImage = (ImageView)findViewById(R.id.eval_imageview);
        // Returning false leaves touches on the image unhandled, so they pass on to the views
        // behind it, such as the scroll view.
        topicImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        videoContainer =  findViewById(R.id.eval_video_container);
        topicVideo = (VideoView)findViewById(R.id.eval_videoview);

        topicAudioContainer =  findViewById(R.id.eval_topic_audio_container);
        topicAudio = (ImageView)findViewById(R.id.eval_topic_audio);

        topicTitle = (TextView)findViewById(R.id.eval_topic_title);
    }

    private void initQuestionViews() {
        questionAudioContainer = findViewById(R.id.eval_question_audio_container);
        questionAudio = (ImageView)findViewById(R.id.eval_question_audio_img);
        questionAudio.setSelected(false);
        questionAudioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the current question's audio from its downloaded local path and pauses any
                // topic video so the two do not overlap.
                audioPlayer.play(evalManager.getDownloadSavePath(evalManager.getCurrentQuestion().audioUrl));
                topicVideo.pause();
                animManager.play(questionAudio, R.drawable.btn_stemplay_4, R.drawable.anim_eval_question_audio);
            }
        });
        questionTitle = (TextView)findViewById(R.id.eval_question_title);
        questionTip = (TextView)findViewById(R.id.eval_question_tip);
        blankFlowLayout = (TagFlowLayout)findViewById(R.id.eval_questionblank_flowlayout);
    }

    private void initOptionViews() {
        optionList = (ListView)findViewById(R.id.eval_questionlist);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are plain choice options; tapping one records it as the answer and
                // enables confirm.
                QuestionSelection selection = (QuestionSelection) optionListAdapter.getItem(position);
                selectOption(selection);
            }
        });

        optionGrid = (GridView)findViewById(R.id.eval_questiongrid);
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionSelection selection = (QuestionSelection) optionGridAdapter.getItem(position);
                // During auto-play, taps are ignored when option audio is in the sequence, so a
                // grid being read aloud cannot be answered early; otherwise the option is still
                // selectable.
                if (timedPlay){
                    if (!playSequence.contains(4)) {
                        selectGridOption(selection);
                    }
                }else{
                    // Outside auto-play a tap plays that option's audio, if it has any, and
                    // selects the option in the same step.
                    if(selection.audioUrl!=null){
                        audioPlayer.play(evalManager.getDownloadSavePath(selection.audioUrl));
                    }
                    topicVideo.pause();
                    selectGridOption(selection);
                }
            }
        });

        candidateFlowLayout = (TagFlowLayout)findViewById(R.id.eval_questionflowlayout); //单词组合候选
        candidateFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, final int position, FlowLayout parent) {
                // Fills the first blank that is a real blank (its tag holds a SplitResult) and is
                // not yet selected. A candidate already in blankFilled is ignored, and a fast
                // repeat tap is ignored too.
                if (ViewUtils.isFastClick()) return true;
                final View candidateView = view;
                if (blankFilled.containsValue(candidateView))return true;
                final String candidate = evalManager.getCurrentQuestion().fillBlankData.candidates.get(position);
                boolean allFilled = true;
                boolean filled = false;
                for (int i=0;i<blankFlowLayout.getChildCount();i++){
                    View child = ((TagView)blankFlowLayout.getChildAt(i)).getChildAt(0);
                    final TextView blankView = (TextView)child;
                    // Once one blank has been filled the loop skips the rest, so each tap fills
                    // exactly one blank.
                    if (filled) continue;
                    if (blankView.getTag() != null && !blankView.isSelected()){
                       blankView.setSelected(true);
                    }else{
                        continue;
                    }
                    // A blank that is still mapped means an earlier fill has not been undone; the
                    // tap is dropped and the confirm state is left unchanged.
                    if (blankFilled.containsKey(blankView))return true;
                    // The candidate is styled as used right away, but the blank gets its text only
                    // in onStop, once the flying copy arrives.
                    candidateView.setBackgroundResource(R.drawable.bg_eval_blank);
                    ((TextView)candidateView).setTextColor(getResources().getColor(R.color.black_g));
                    blankFilled.put(blankView,(TextView)candidateView);
                    filled = true;

                    //添加一个临时view,并以动画将其移动到空白处
                    final TextView tempView = (TextView)inflater.inflate(R.layout.item_eval_tag,null);
                    tempView.setVisibility(View.GONE);
                    tempView.setText(candidate);
                    ((ViewGroup)candidateView.getParent()).addView(tempView);

                    animManager.play(tempView,blankView, new AnimationManager.AnimationCallback() {
                        @Override
                        public void onStart() {
                            Log.d("EvalActivity", "candidate anim start");
                            // Both flow layouts are disabled during the flight so no other fill or
                            // undo can start before the blank's text is set.
                            blankFlowLayout.setEnabled(false);
                            candidateFlowLayout.setEnabled(false);
                            tempView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStop() {
                            Log.d("EvalActivity", "candidate anim stop");
                            blankFlowLayout.setEnabled(true);
                            candidateFlowLayout.setEnabled(true);
                            blankView.setText(((TextView) candidateView).getText().toString());
                            blankView.setBackgroundResource(R.drawable.bg_eval_blank_s);
                            tempView.setVisibility(View.GONE);
                            ((ViewGroup) candidateView.getParent()).removeView(tempView);
                        }
                    });
                }
                // Recounts after the fill: confirm is enabled only when every real blank is
                // selected, so with three blanks the third fill enables it.
                for (int i=0;i<blankFlowLayout.getChildCount();i++){
                    View child = ((TagView) blankFlowLayout.getChildAt(i)).getChildAt(0);
                    final TextView blankView = (TextView) child;
                    if (blankView.getTag() != null && !blankView.isSelected()) {
                        allFilled = false;
                    }
                }
                setConfirmEnabled(allFilled);
                return true;
            }
        });
        answerAudioContainer = findViewById(R.id.eval_answer_audio_container);
        recordButton = (ImageView)findViewById(R.id.eval_answer_record);
        answerAudio = (ImageView)findViewById(R.id.eval_answer_audio);
        recordButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggle: pressing while not selected starts an attempt, pressing again stops it.
            // Audio playback is stopped first so it is not recorded.
            if (ViewUtils.isFastClick())return;
            audioPlayer.stop();
            recordButton.setSelected(!recordButton.isSelected());
            if(recordButton.isSelected()) {
                // Starting waits 300 ms before asking for the microphone permission.
                // evaluateAnswer runs only if permission is granted; otherwise the button is
                // deselected.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int type) {
                                evaluateAnswer();
                            }

                            @Override
                            public void onPermissionFailed(int type) {
                                recordButton.setSelected(false);
                            }
                        });
                    }
                }, 300);

            }else{
                stopRecording();
            }
        }
    });

        answerAudio.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            audioPlayer.stop();
                // The playing flag flips on each tap even when no recording file exists; playback
                // only happens if the file is there.
                answerPlaying = !answerPlaying;
                File file = new File(getAnswerAudioPath());
                if(file.exists()){
                    if (answerPlaying){
                        audioPlayer.play(getAnswerAudioPath());
                        topicVideo.pause();
                        animManager.play(answerAudio, R.drawable.btn_eval_answer, R.drawable.anim_eval_answer);
                    } else{
                        answerAudio.setImageResource(R.drawable.btn_eval_answer);
                        audioPlayer.stop();
                    }
                }
        }
    });

    confirmButton = (TextView)findViewById(R.id.eval_confirm_btn);
    confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected state serves as the enabled flag set by setConfirmEnabled, so taps on
            // an unselected button do nothing.
            if (confirmButton.isSelected()) {
                submitAnswer();
            }
        }
    });

    kdxfText = (TextView)findViewById(R.id.eval_kdxftext);
    }


    private void loadEvalTopics() {
        scrollView.setVisibility(View.GONE);
        // The countdown is stopped while loading, so download time does not count against the
        // question.
        stopCountdown();
        showLoading(null);

        // evalQuestions carries every answer scored so far, so each request reports progress and
        // gets the next batch of topics.
        networkManager.getEvalTopics(evalId, evalQuestions, new RequestListener<EvalTopicsResponse>() {
            public void onSuccess(EvalTopicsResponse response) {
                hideLoading();
                hideHintView();
                topicsResponse = response;
                // A non-empty topic list means more questions: their media is downloaded first,
                // and showEvalContent runs only if every download succeeds.
                if (topicsResponse.topics != null && topicsResponse.topics.size() > 0) {
                    showLoadingBar("评估数据下载中...");
                    updateLoadingProgress(0.0f);
                    evalManager.setTopics(response.topics);
                    evalManager.downLoadEvalFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
                        @Override
                        public void onFinish(boolean success, List<BaseException> errors) {
                            if (success) {
                                showEvalContent();
                            } else {
                                // On failure the first reported error goes to the shared network
                                // handler, and the error hint offers a retry through
                                // showErrorState.
                                if (errors != null && errors.size() > 0) {
                                    networkManager.handleNetworkFailure(errors.get(0), null);
                                } else {
                                    showText("下载失败");
                                }
                                showErrorState(R.drawable.img_nonedata_2);
                            }
                            hideLoadingBar();
                        }

                        @Override
                        public void onProgress(float percent) {
                            updateLoadingProgress(percent);
                        }
                    });
                } else {
                    showLoading("正在提交评测结果");
                    networkManager.createEval(evalId, evalQuestions, new RequestListener<EvalCreateResponse>() {
                        @Override
                        public void onSuccess(final EvalCreateResponse response) {
                            hideLoading();
                            evalManager.setStudentEvalId(response.studentEvaluation.id);
                            showLoadingBar("评测中...");
                            updateLoadingProgress(0.0f);
                            evalManager.downLoadEvalFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
                                @Override
                                public void onFinish(boolean success, List<BaseException> errors) {
                                    // After success the tab screen is opened and then the result
                                    // detail screen for the new student evaluation.
                                    if (success) {
                                        showText("提交评测成功");
                                        TabActivity.start(EvalActivity.this);
                                        EvalHistoryDetailActivity.start(EvalActivity.this,response.studentEvaluation);
                                    } else {
                                        showErrorState(R.drawable.img_nonedata_2);
                                        if(errors!=null&&errors.size()>0)networkManager.handleNetworkFailure(errors.get(0), null);
                                    }
                                    hideLoadingBar();
                                }

                                @Override
                                public void onProgress(float percent) {
                                    updateLoadingProgress(percent);
                                }
                            });
                        }

                        @Override
                        public void onFailure(BaseException error, Throwable e) {
                            networkManager.handleNetworkFailure(error,e);
                            hideLoading();
                            // If creating the session fails, the activity closes instead of
                            // offering a retry.
                            finish();
                        }
                    });
                }
            }

            public void onFailure(BaseException error, Throwable e) {
                hideLoading();
                showErrorState(R.drawable.img_nonedata_2);
                networkManager.handleNetworkFailure(error, e);
            }
        });
    }

    /**
     * 显示单个测评项的内容，包括题目描述与问题描述部分
     */
    private void showEvalContent() {
        scrollView.setVisibility(View.VISIBLE);
        // The slide-in runs whenever slideShown is false, and the flag is set back to false right
        // after.
        if (!slideShown) {
            YoYo.with(Techniques.SlideInRight)
                    .duration(300)
                    .playOn(scrollView);
        }
        slideShown = false;

        // evalTimeLimit is in seconds; a limit of 30 gives 30000 ms. prepareTimedSequence later
        // sets the same value again.
        remainingMs = evalManager.getCurrentQuestion().evalTimeLimit*1000;
        showTopicContent();
        showQuestionBlanks();
        setupAnswerArea();
        // Must run last, because it decides the auto-play steps from which containers the earlier
        // calls made visible.
        prepareTimedSequence();
    }

    /**
     * 显示题目描述部分内容,包括视频播放器,音频播放器,文字描述,图片描述
     */
    private void showTopicContent() {

        Topic topic = evalManager.getCurrentTopic();
        // Topic types 1 and 7 show only an image, or a placeholder if there is no image URL. Types
        // 8, 9 and 10 show only the first TopicContent. Any other type leaves the views as they
        // were.
        if (topic.type == 1 || topic.type == 7 ) {
            topicTitle.setVisibility(View.GONE);
            topicAudioContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            if (topic.imgUrl != null) {
                ImageLoader.getInstance().load(getApplicationContext(), evalManager.getDownloadSavePath(topic.imgUrl), topicImage);
            } else {
                topicImage.setImageResource(R.drawable.img_eval_nonetitle);
            }
        } else if (topic.type == 10 || topic.type == 9 || topic.type == 8) {
            if (topic.topicContents != null) {
                List<TopicContent> contents = evalManager.getCurrentTopic().topicContents.contents;
                if (contents != null && contents.size() > 0) {
                    final TopicContent content = contents.get(0);
                    // The content type chooses one medium: 2 image, 1 text, 3 audio, 4 video. The
                    // others are hidden, so at most one description view is visible.
                    switch (content.type) {
                        case 2:
                            topicTitle.setVisibility(View.GONE);
                            topicAudioContainer.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.GONE);
                            imageContainer.setVisibility(View.VISIBLE);
                            if (content.imageUrl != null) {
                                ImageLoader.getInstance().load(getApplicationContext(), evalManager.getDownloadSavePath(content.imageUrl), topicImage);
                            } else {
                                topicImage.setImageResource(R.drawable.img_eval_nonetitle);
                            }
                            break;
                        case 1:
                            imageContainer.setVisibility(View.GONE);
                            topicAudioContainer.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.GONE);
                            if (content.text != null) {
                                topicTitle.setVisibility(View.VISIBLE);
                                topicTitle.setText(content.text);
                            } else {
                                topicTitle.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            imageContainer.setVisibility(View.GONE);
                            topicTitle.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.GONE);
                            if (content.audioUrl != null) {
                                topicAudioContainer.setVisibility(View.VISIBLE);
                                // A click toggles the selected state and plays the description
                                // audio; this is the same audio played by step 2 of auto-play.
                                topicAudioContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        topicAudio.setSelected(!topicAudio.isSelected());
                                        audioPlayer.play(evalManager.getDownloadSavePath(content.audioUrl));
                                        animManager.play(topicAudio, R.drawable.btn_cd_n, R.drawable.anim_eval_topic_audio);
                                    }
                                });
                            } else {
                                topicAudioContainer.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            imageContainer.setVisibility(View.GONE);
                            topicAudioContainer.setVisibility(View.GONE);
                            topicTitle.setVisibility(View.GONE);
                            if (content.videoUrl != null) {
                                videoContainer.setVisibility(View.VISIBLE);
                                // The video is loaded from its downloaded path with position 0 and
                                // the window button hidden; it is not played here, because
                                // auto-play step 1 resumes it.
                                topicVideo.setData(evalManager.getDownloadSavePath(content.videoUrl));
                                topicVideo.position = 0;
                                topicVideo.setSurfaceVisible(View.VISIBLE);
                                topicVideo.windowBtn.setVisibility(View.GONE);
                            } else {
                                videoContainer.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    imageContainer.setVisibility(View.GONE);
                    topicTitle.setVisibility(View.GONE);
                    topicAudioContainer.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                }
            } else {
                imageContainer.setVisibility(View.GONE);
                topicTitle.setVisibility(View.GONE);
                topicAudioContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
            }

        }
    }
    private void showQuestionBlanks() {
        
        Question question = evalManager.getCurrentQuestion();

        // Only question type 7, fill in the blank, shows the blank layout.
        if(question.type == 7) {
            blankFlowLayout.setVisibility(View.VISIBLE);
        }else {
            blankFlowLayout.setVisibility(View.GONE);
        }

        if(question.type == 7) {
            List<SplitResult> questionSplitResults = new ArrayList<>();
            // Splits every segment that contains a newline into pieces and puts a "\n" entry after
            // each piece whose text differs from the last piece. "a\nb" becomes "a", "\n", "b".
            // String.split drops trailing empty pieces, so "a\n" becomes just "a".
            for(SplitResult sr:question.fillBlankData.splitResults){
                if(sr.str.contains("\n")){
                    String[] split = sr.str.split("\n");
                    for(String s:split){
                        SplitResult subSr = new SplitResult();
                        subSr.str = s;
                        subSr.type = sr.type;
                        questionSplitResults.add(subSr);
                        if(!s.equals(split[split.length-1])){
                            subSr = new SplitResult();
                            subSr.str = "\n";
                            subSr.type = sr.type;
                            questionSplitResults.add(subSr);
                        }
                    }
                }else{
                    questionSplitResults.add(sr);
                }
            }
            blankAdapter = new TagAdapter<SplitResult>(questionSplitResults) {
                @Override
                public View getView(FlowLayout parent, int position, SplitResult splitResult) {
                    View view = null;
                    // Blank views keep their SplitResult as a tag holding the expected text. That
                    // tag marks them as blanks in the fill logic and is compared against in
                    // collectAnswers. The spaces only give an empty blank its width.
                    if(splitResult.type==SplitResult.TYPE_BLANK){
                        view = inflater.inflate(R.layout.item_eval_blankquestion, blankFlowLayout, false);
                        view.setBackgroundResource(R.drawable.bg_eval_blank);
                        ((TextView) view).setText("      ");
                        view.setTag(splitResult);
                        final TextView blankView = (TextView) view;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a blank always clears it and disables confirm. If a word
                                // was placed there, a copy flies back to the candidate, which is
                                // restored to its unused style.
                                if (ViewUtils.isFastClick())return;
                                blankView.setSelected(false);
                                final TextView curView = (TextView) blankView;
                                final TextView filledView = blankFilled.get(curView);
                                if (filledView != null) {
                                    blankFilled.remove(curView);

                                    //还原空白处,并以动画将填入的词移回候选区
                                    final String text = filledView.getText().toString();
                                    final TextView tagView = (TextView) inflater.inflate(R.layout.item_eval_tag, null);
                                    tagView.setVisibility(View.GONE);
                                    tagView.setText(text);
                                    ((ViewGroup) curView.getParent()).addView(tagView);
                                    animManager.play(tagView, filledView, new AnimationManager.AnimationCallback() {
                                        @Override
                                        public void onStart() {
                                            Log.d("EvalActivity", "question anim start");
                                            tagView.setVisibility(View.VISIBLE);
                                            blankFlowLayout.setEnabled(false);
                                            candidateFlowLayout.setEnabled(false);
                                            curView.setBackgroundResource(R.drawable.bg_eval_blank);
                                            curView.setText("      ");
                                            filledView.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onStop() {
                                            Log.d("EvalActivity", "question anim stop");
                                            blankFlowLayout.setEnabled(true);
                                            candidateFlowLayout.setEnabled(true);
                                            filledView.setBackgroundResource(R.drawable.bg_eval_blank_s);
                                            filledView.setTextColor(getResources().getColor(R.color.white));
                                            filledView.setVisibility(View.VISIBLE);
                                            ((ViewGroup) curView.getParent()).removeView(tagView);
                                        }
                                    });
                                }
                                setConfirmEnabled(false);
                            }
                        });
                    }else{
                        view = inflater.inflate(R.layout.item_eval_blankquestion_s, blankFlowLayout, false);
                        // A newline entry becomes a full-width, zero-height view that forces the
                        // flow layout onto a new line; other text segments show with carriage
                        // returns removed.
                        if(splitResult.str.contains("\n")){
                            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                            mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            mp.height = 0;
                            mp.setMargins(0, 0, 0, 0);
                            view.requestLayout();
                        }else{
                            ((TextView) view).setText(splitResult.str.replace("\r",""));
                        }
                    }
                    return view;
                }
            };
            blankFlowLayout.setAdapter(blankAdapter);
            
        }

        // Title size: 20 when the topic has description contents, 40 for a single word with no
        // spaces, and 20 for longer text.
        if(question.foreignText != null) {
            if(evalManager.getCurrentTopic().topicContents!=null && evalManager.getCurrentTopic().topicContents.contents!=null && evalManager.getCurrentTopic().topicContents.contents.size() > 0){
                questionTitle.setTextSize(20.0f);
            }else if(!question.foreignText.contains(" ")){
                questionTitle.setTextSize(40.0f);
            }else {
                questionTitle.setTextSize(20.0f);
            }
            questionTitle.setVisibility(View.VISIBLE);
            questionTitle.setText(question.foreignText);
        }else {
            questionTitle.setVisibility(View.GONE);
        }

        // Candidate hints are joined with "、" and no trailing separator: ["a","b","c"] shows as
        // "提示：a、b、c".
        if(question.qaData!=null&&question.qaData.candidates!=null && question.qaData.candidates.size()>0){
            questionTip.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i=0;i<question.qaData.candidates.size();i++) {
                String candidate = question.qaData.candidates.get(i);
                if (i == question.qaData.candidates.size() - 1) {
                    sb.append(candidate);
                } else {
                    sb.append(candidate + "、");
                }
            }
            questionTip.setText("提示："+sb.toString());
        }else{
            questionTip.setVisibility(View.GONE);
        }

        if(question.audioUrl != null) {
            questionAudioContainer.setVisibility(View.VISIBLE);
        }else {
            questionAudioContainer.setVisibility(View.GONE);
        }
    }
    private void setupAnswerArea() {

        Question question = evalManager.getCurrentQuestion();
        // Types 1 and 6 are spoken answers: the record and replay controls are shown and reset,
        // and kdxf evaluation is enabled again for each new question.
        if(question.type == 1 
                || question.type == 6) {
            optionList.setVisibility(View.GONE);
            candidateFlowLayout.setVisibility(View.GONE);
            optionGrid.setVisibility(View.GONE);
            answerAudioContainer.setVisibility(View.VISIBLE);
            answerAudio.setSelected(false);
            answerAudio.setImageResource(R.drawable.btn_eval_answer);
            recordButton.setSelected(false);
            recorder.kdxfEnabled = true;
            kdxfFallback = false;
        }else if(question.type == 5) {
            // The first selection sets the layout for all options: audio or image options use the
            // grid, text-only options use the list.
            QuestionSelection selection = question.questionSelections.selections.get(0);
            if(selection.audioUrl!=null||selection.imageUrl!=null){
                answerAudioContainer.setVisibility(View.GONE);
                optionList.setVisibility(View.GONE);
                candidateFlowLayout.setVisibility(View.GONE);
                optionGrid.setVisibility(View.VISIBLE);
                if (selection.audioUrl != null) {
                    // Audio options use one column per option up to three, then four columns; five
                    // options fill a row of four and one of one. Image options use two columns
                    // with 28 dp spacing.
                    if (question.questionSelections.selections.size() <= 3) {
                        optionGrid.setNumColumns(question.questionSelections.selections.size());
                    } else {
                        optionGrid.setNumColumns(4);
                    }
                } else {
                    optionGrid.setNumColumns(2);
                    optionGrid.setHorizontalSpacing(ViewUtils.dp2px(EvalActivity.this,28));
                }
                optionGridAdapter = new OptionGridAdapter(EvalActivity.this,R.layout.item_evaloption_grid,question.questionSelections.selections);
                optionGrid.setAdapter(optionGridAdapter);
                optionGridAdapter.notifyDataSetChanged();
            }else {
                answerAudioContainer.setVisibility(View.GONE);
                optionList.setVisibility(View.VISIBLE);
                candidateFlowLayout.setVisibility(View.GONE);
                optionGrid.setVisibility(View.GONE);
                optionListAdapter = new OptionListAdapter(EvalActivity.this, R.layout.item_evaloption_list, question.questionSelections.selections);
                optionList.setAdapter(optionListAdapter);
                optionListAdapter.notifyDataSetChanged();
            }
        }else if(question.type == 7){
            //根据答案设置是否使用选项,不使用则不作处理,前面已经将题目区blank的tag缓存.
            if(question.answerType == 5) {
                answerAudioContainer.setVisibility(View.GONE);
                optionList.setVisibility(View.GONE);
                candidateFlowLayout.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                candidateAdapter = new TagAdapter<String>(evalManager.getCurrentQuestion().fillBlankData.candidates) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) inflater.inflate(R.layout.item_eval_tag, candidateFlowLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                };
                candidateFlowLayout.setAdapter(candidateAdapter);
            }
        }else {
            optionList.setVisibility(View.GONE);
            candidateFlowLayout.setVisibility(View.GONE);
            optionGrid.setVisibility(View.GONE);
        }

        
    }

    /**
     * Resets the record area after a failed or cancelled attempt. Replay is offered only if a
     * recording file from an earlier attempt still exists, and confirm stays off until a new
     * answer exists.
     */
    private void showRecordReady() {
        recording = false;
        setConfirmEnabled(false);
        setPlaybackEnabled(true);
        recordButton.setImageResource(R.drawable.ic_record_2);
        recordButton.setSelected(false);
        Question question = evalManager.getCurrentQuestion();
        String path = evalManager.getAnswerAudioRecordPath(question);
        File file = new File(path);
        if(file.exists()){
            answerAudio.setSelected(true);
            answerAudio.setClickable(true);
        }else{
            answerAudio.setSelected(false);
            answerAudio.setClickable(false);
        }
        kdxfText.setVisibility(View.INVISIBLE);
    }

    private void startRecording() {
        recording = true;
        recordButton.setSelected(true);
        // Replay and media are locked while recording so no playback gets into the microphone
        // input.
        setPlaybackEnabled(false);
        setConfirmEnabled(false);
        animManager.play(recordButton, R.drawable.ic_record_2, R.drawable.anim_recording);
        recordButton.bringToFront();
        if(kdxfFallback)kdxfText.setVisibility(View.VISIBLE); else kdxfText.setVisibility(View.INVISIBLE);
    }

    /**
     * Called after a successful recording or evaluation. Confirm is enabled and, with autoPlay,
     * the recording plays back at once.
     */
    private void showAnswerPlayback(boolean autoPlay) {
        recording = false;
        kdxfText.setVisibility(View.INVISIBLE);
        setConfirmEnabled(true);
        setPlaybackEnabled(true);
        recordButton.setImageResource(R.drawable.ic_record_2);
        recordButton.setSelected(false);
        answerAudio.setSelected(true);
        answerAudio.setClickable(true);

        if(autoPlay) {
            answerPlaying = true;
            audioPlayer.play(getAnswerAudioPath());
            topicVideo.pause();
            animManager.play(answerAudio, R.drawable.btn_eval_answer, R.drawable.anim_eval_answer);
        }
    }

    /**
     * Turns media controls on or off during recording; unlike setInteractionEnabled it does not
     * touch the option grid.
     */
    private void setPlaybackEnabled(boolean enabled) {
        topicVideo.setSurfaceViewEnable(enabled);
        if (!enabled) topicVideo.hideFooter();
        topicAudioContainer.setClickable(enabled);
        questionAudioContainer.setClickable(enabled);
        answerAudio.setClickable(enabled);
    }

    /**
     * Only one choice is kept per question: a later tap replaces the entry in answers.
     */
    private void selectOption(QuestionSelection selection) {
        setConfirmEnabled(true);
        answers.put(evalManager.getCurrentQuestion().id,selection);
        optionListAdapter.select(selection);
    }
    private void selectGridOption(QuestionSelection selection) {
        setConfirmEnabled(true);
        answers.put(evalManager.getCurrentQuestion().id,selection);
        optionGridAdapter.select(selection);
    }


    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setSelected(enabled);
        if (enabled) {
            confirmButton.setTextColor(getResources().getColor(R.color.blue_g));
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.black_g));
        }
    }

    /**
     * Builds the auto-play order from the views that are on screen now: 1 video, 2 topic audio, 3
     * question audio, and 4 option audio, but only when the grid is shown and its first option has
     * a non-empty audio URL.
     */
    private void prepareTimedSequence() {
        Question question = evalManager.getCurrentQuestion();
        playSequence = new ArrayList<>();
        if (videoContainer.isShown())
            playSequence.add(1);
        if (topicAudioContainer.isShown())
            playSequence.add(2);
        if (questionAudioContainer.isShown())
            playSequence.add(3);
        if (optionGrid.isShown()){
            QuestionSelection question_optionGrid = question.questionSelections.selections.get(0);
            if (question_optionGrid.audioUrl !=null && !(question_optionGrid.audioUrl).equals("")){
                playSequence.add(4);
            }
        }

        // With nothing to play the countdown starts at once. Otherwise the dial is drawn full in
        // blue, input is locked, and the countdown waits until playNextStep runs out of steps.
        if (playSequence.size() == 0) {
            timedPlay = false;
            startCountdown();
            setInteractionEnabled(true);
        } else {
            timedPlay = true;
            sequenceIndex = 0;
            optionIndex = 0;
            timeProgress.setProgressStartColor(getResources().getColor(R.color.blue_g));
            timeProgress.setProgressEndColor(getResources().getColor(R.color.blue_g));
            timeProgress.setProgressTextColor(getResources().getColor(R.color.blue_g));
            int timeLimitInMs = evalManager.getCurrentQuestion().evalTimeLimit * 1000;
            remainingMs = timeLimitInMs;
            // The dial starts at 100 percent, and the text shows whole seconds, for example "30"
            // for a 30000 ms limit.
            timeProgress.setProgress((int)(remainingMs * 1.0 / timeLimitInMs * 100.0));
            timeProgress.setProgressTextFormatPattern("" + remainingMs / 1000);
            setInteractionEnabled(false);
            playNextStep();
        }

    }

    private void playNextStep() {
        // Past the last step, auto-play ends: input is unlocked and the countdown begins. Each
        // step advances only when onEventMainThread receives a stop event.
        if (sequenceIndex >= playSequence.size()) {
            timedPlay = false;
            setInteractionEnabled(true);
            startCountdown();
            return;
        }
        switch (playSequence.get(sequenceIndex)) {
            case 1: //视频播放
                topicVideo.resume();
                break;
            case 2: //描述音频播放

                // Step 2 is added only when the topic audio container is shown, which
                // showTopicContent allows only for a first content with an audio URL.
                TopicContent topicContent = evalManager.getCurrentTopic().topicContents.contents.get(0);
                audioPlayer.play(evalManager.getDownloadSavePath(topicContent.audioUrl));
                animManager.play(topicAudio, R.drawable.btn_cd_n, R.drawable.anim_eval_topic_audio);
                questionAudio.setImageResource(R.drawable.btn_stemplay_4);

                break;
            case 3: //问题音频播放
                audioPlayer.play(evalManager.getDownloadSavePath(evalManager.getCurrentQuestion().audioUrl));
                animManager.play(questionAudio, R.drawable.btn_stemplay_4, R.drawable.anim_eval_question_audio);

                break;
            case 4://选项grid
                // Plays the option at optionIndex and highlights it, so the student can follow
                // which option is being read.
                QuestionSelection selection = optionGridAdapter.getItem(optionIndex);
                audioPlayer.play(evalManager.getDownloadSavePath(selection.audioUrl));
                optionGridAdapter.highlight(selection);
                break;
        }

    }
    private void setInteractionEnabled(boolean enabled) {
        topicVideo.setSurfaceViewEnable(enabled);
        if(!enabled)
            topicVideo.hideFooter();
        topicAudioContainer.setClickable(enabled);
        questionAudioContainer.setClickable(enabled);
        answerAudio.setClickable(enabled);
        // The grid is locked only when option audio is part of the sequence; otherwise it stays
        // tappable even during auto-play.
        if (playSequence.contains(4))
            optionGrid.setClickable(enabled);
        else
            optionGrid.setClickable(true);
    }


    //讯飞评测
    private void evaluateAnswer() {
        audioPlayer.stop();
        topicVideo.pause();

        final Question question = evalManager.getCurrentQuestion();

        // Any recording from a previous attempt at this question is deleted before a new one
        // starts.
        File file = new File(evalManager.getAnswerAudioRecordPath(question));
        if(file.exists())file.delete();

        // kdxf scoring runs only when the question allows it and has auto evaluation enabled;
        // otherwise a plain recording is made and scored with a fixed value later.
        if(question.canUseKDXF && question.enableAutoEvaluation){
            recorder.startKdxfEval(question.evalText, new KdxfEvalListener() {
                @Override
                public void onStart() {
                    kdxfText.setVisibility(View.VISIBLE);
                    kdxfFallback = true;
                    recorder.kdxfEnabled = true;
                    startRecording();
                }

                @Override
                public void onResult(final KdxfEvalResult evalResult) {
                    // Results come in after stopRecording has stopped the countdown and shown the
                    // loader. The countdown restarts before the score is stored in
                    // question.answer.
                    startCountdown();
                    hideLoading();
                    if(question.answer==null)question.answer = new Answer();
                    question.answer.machineScore = evalResult.sentenceScore;
                    question.answer.wordScores = evalResult.wordScores;
                    if(countdownTimer==null) { //时间到
                        recording = false;
                        kdxfText.setVisibility(View.INVISIBLE);
                        submitAnswer();
                    } else {
                        showAnswerPlayback(true);
                    }
                }

                @Override
                public void onError(IflyHandleOption handleOption) {
                    hideLoading();
                    startCountdown();
                    recorder.kdxfEnabled = false;
                    File file = new File(evalManager.getAnswerAudioRecordWavPath(question));
                    if (file.exists())file.delete();
                    file = new File(evalManager.getAnswerAudioRecordPath(question));
                    if (file.exists())file.delete();
                    if(kdxfFallback) {
                        showText(handleOption.message);
                        if (2 == handleOption.type) {
                            question.canUseKDXF = false;
                        } else {
                            question.canUseKDXF = true;
                        }
                        kdxfFallback = false;
                        showRecordReady();
                    }else{
                        String path = evalManager.getAnswerAudioRecordPath(question);
                        if(recorder.prepare(path)) {
                            question.answerTempFilePath = path;
                            startRecording();
                        }else{
                            showRecordReady();
                        }
                    }
                    kdxfText.setVisibility(View.INVISIBLE);

                }
            }, evalManager.getAnswerAudioRecordWavPath(question), evalManager.getAnswerAudioRecordPath(question));
        }else{
            recorder.kdxfEnabled = false;
            kdxfText.setVisibility(View.INVISIBLE);
            String path = evalManager.getAnswerAudioRecordPath(question);
            if(recorder.prepare(path)) {
                question.answerTempFilePath = path;
                startRecording();
            }else{
                showRecordReady();
            }
        }
    }

    /**
     * With kdxf active the score arrives later through the listener, so only the countdown, the
     * loader and the recorder are handled here. Otherwise the plain recording is written to the
     * answer path.
     */
    private void stopRecording() {

        final Question question = evalManager.getCurrentQuestion();

        animManager.stop();
        if(recorder.kdxfEnabled){
            stopCountdown();
            showLoading(null);
            recorder.release();
        }else{
            recorder.record(evalManager.getAnswerAudioRecordPath(question), new RecordListener() {
                @Override
                public void onSuccess() {
                    // A null timer means the countdown ran out and stopped itself before this
                    // call. The temp file is then promoted to the answer and submitted. A manual
                    // stop leaves the timer running and offers replay instead.
                    if(countdownTimer==null) { //时间到
                        recording = false;
                        kdxfText.setVisibility(View.INVISIBLE);
                        if(new File(question.answerTempFilePath).exists()){
                            question.answerFilePath=question.answerTempFilePath;
                        }
                        submitAnswer();
                    } else {
                        showAnswerPlayback(true);
                    }
                }
                @Override
                public void onFailure() {
                    showRecordReady();
                }
            });
        }
    }




    /**
     * Scores the current question locally and appends the result to evalQuestions for the next
     * server request.
     */
    private void collectAnswers() {
        Question question = evalManager.getQuestion(evalManager.getCurrentQuestion().id);

        if(question.answer == null)question.answer = new Answer();

        EvalQuestion evalQuestion = new EvalQuestion();
        evalQuestion.questionId = question.id;
        evalQuestion.topicId = question.topicId;

        // Spoken answers score 0.0 with no recording file, the kdxf sentence score when kdxf was
        // used, and a fixed 3.0 when a plain recording exists.
        if (question.type == 1 || question.type == 6) {
            File file = new File(getAnswerAudioPath());
            if(file==null||!file.exists()){
                evalQuestion.machineScore = 0.0;
            }else if(question.canUseKDXF&&recorder.kdxfEnabled){
                evalQuestion.machineScore = question.answer.machineScore;
            }else{
                evalQuestion.machineScore = 3.0;
            }
        } else if (question.type == 5) {

            // Choice questions score 5.0 for a correct option and 0.0 for a wrong or missing one;
            // the chosen id, if any, goes into selectionIdList.
            QuestionSelection selection = (QuestionSelection)(answers.get(question.id));
            List<String> selectionIds = new ArrayList<>();
            if (selection!=null){
                selectionIds.add(selection.id);
                if(selection.isAnswer){
                    evalQuestion.machineScore = 5.0;
                }else{
                    evalQuestion.machineScore = 0.0;
                }
            }else{
                evalQuestion.machineScore = 0.0;
            }
            question.answer.selectionIdList = selectionIds;

        } else if(question.type == 7) {
            if(question.answerType == 5) {
                List<String> fillStrs = new ArrayList<>();
                int count = 0;
                int correct = 0;
                for(int i=0;i<blankFlowLayout.getChildCount();i++) {
                    TextView blankView = (TextView)(((TagView)(blankFlowLayout.getChildAt(i))).getChildAt(0));
                    if(blankView.getTag()!=null){
                        count = count + 1;
                        fillStrs.add(blankView.getText().toString());
                        SplitResult splitResult = (SplitResult)(blankView.getTag());
                        // Each blank counts as correct when its text matches the expected text,
                        // ignoring case. Unfilled blanks still count toward the total, so 2
                        // correct out of 3 blanks scores 2/3 × 5 ≈ 3.33.
                        if(blankView.getText().toString().toLowerCase().equals(splitResult.str.toLowerCase())) {
                            correct = correct + 1;
                        }
                    }
                }
                if(correct>0&&count>0){
                    evalQuestion.machineScore = ((correct*1.0)/(count*1.0))*5.0;
                }else {
                    evalQuestion.machineScore = 0.0;
                }
                question.answer.fillStrs = fillStrs;
            }
        } 
        evalQuestions.add(evalQuestion);
    }

    /**
     * Ends the current question, whether by the confirm button or by timeout. Timers, animations,
     * audio and video are shut down before scoring, so nothing keeps running into the next
     * question.
     */
    private void submitAnswer() {
        //停止计时与播放
        stopCountdown();
        setPlaybackEnabled(true);
        timedPlay = false;
        animManager.release();
        audioPlayer.stop();

        if (topicVideo!=null) {
            topicVideo.pause();
            topicVideo.releasePlayer();
            topicVideo.setSurfaceVisible(View.GONE);
        }

        confirmButton.setSelected(false);
        confirmButton.setTextColor(getResources().getColor(R.color.black_g));

        collectAnswers();

        // When hasMoreTopics() reports true, a new server request is made with the collected
        // answers. Otherwise advanceTopic() moves within the loaded topics and the next question
        // is shown.
        if (evalManager.hasMoreTopics()) { //还有题目
            loadEvalTopics();
        } else { //移动到下一题,显示下一题
            evalManager.advanceTopic();
            showEvalContent();
        }
    }


    private void initAudioConfig() {
        AppConfig appConfig = AppConfig.getInstance();
        WindowHelper.apply(appConfig, false);
    }

    private String getAnswerAudioPath(){
        Question question = evalManager.getCurrentQuestion();
        return evalManager.getAnswerAudioRecordPath(question);
    }

    /**
     * 开始倒计时器
     */
    private void startCountdown() {
        stopCountdown();
        timeProgress.setVisibility(View.VISIBLE);
        // The limit is read again each time; remainingMs keeps its value, so restarting after a
        // pause continues rather than starting over.
        if (evalManager.getCurrentQuestion()!=null) {
            int timeLimitInMs = evalManager.getCurrentQuestion().evalTimeLimit * 1000;
            // The Handler binds to the calling thread's looper, so ticks from the Timer thread run
            // UI updates there rather than on the Timer thread.
            final Handler handler = new Handler();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            remainingMs = remainingMs - 100;
                            if (remainingMs > 0) {
                                // The dial turns red for the last five seconds. With a 30000 ms
                                // limit and 14900 ms left, the progress is 49 and the text shows
                                // ceil(14.9) = 15.
                                if (remainingMs > 5000) {
                                    timeProgress.setProgressStartColor(getResources().getColor(R.color.blue_g));
                                    timeProgress.setProgressEndColor(getResources().getColor(R.color.blue_g));
                                    timeProgress.setProgressTextColor(getResources().getColor(R.color.blue_g));
                                } else {
                                    timeProgress.setProgressTextColor(getResources().getColor(R.color.red_a));
                                    timeProgress.setProgressStartColor(getResources().getColor(R.color.red_a));
                                    timeProgress.setProgressEndColor(getResources().getColor(R.color.red_a));
                                }
                                timeProgress.setProgress((int) (remainingMs * 1.0 / timeLimitInMs * 100.0));
                                timeProgress.setProgressTextFormatPattern("" + (int) Math.ceil(remainingMs * 1.0 / 1000));
                            } else {
                                timeProgress.setProgress(0);
                                timeProgress.setProgressTextFormatPattern("" + 0);
                                // On timeout a recording in progress is stopped first, and
                                // submitting happens from the recorder's callback; otherwise the
                                // answer is submitted directly.
                                if (recording) {
                                    stopCountdown();
                                    stopRecording();
                                } else {
                                    submitAnswer();
                                }
                            }
                        }
                    });
                }
            };
            countdownTimer = new Timer();
            countdownTimer.scheduleAtFixedRate(countdownTask, 0, 100);
        }
    }

    /**
     * Both references are set to null so other code can use countdownTimer == null to tell that
     * the countdown has stopped.
     */
    private void stopCountdown() {
        if(countdownTimer!=null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(countdownTask!=null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * The input is a fraction from 0 to 1; 0.42 shows as 42. Calls made when no bar is shown are
     * ignored.
     */
    private void updateLoadingProgress(float percent) {
        if (loadingBar!=null) {
            loadingBar.setProgress((int)(percent * 100));
        }
    }

    /**
     * Any earlier bar is closed first, so only one progress dialog is tracked in loadingBar.
     */
    private void showLoadingBar(String message) {
        hideLoadingBar();
        loadingBar = showCustomProgressView(message);
    }

    private void hideLoadingBar() {
        if(dialogAnimationDrawable!=null){
            dialogAnimationDrawable.stop();
        }
        if (loadingBar!=null) {
            loadingBar.setProgress(100);
            hideLoading();
            loadingBar = null;
        }
    }

    /**
     * Shows the error hint on a dark background; tapping it hides the hint and repeats the whole
     * topic request.
     */
    private void showErrorState(int drawableRes) {
        hintView.setBackgroundColor(getResources().getColor(R.color.black_f));
        showHintView(drawableRes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHintView();
                loadEvalTopics();
            }
        });
    }
}
