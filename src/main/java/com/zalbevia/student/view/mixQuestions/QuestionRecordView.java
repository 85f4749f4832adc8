/*
 * Custom FrameLayout that lets a student record a spoken answer to a Question, sends it to
 * RecordEvalManager for scoring, and shows the result as a score badge, a comment text or a Lottie
 * animation. initByQuestion must run before anything else: it resolves the answer file paths
 * through EvaluationManager (mode 1) or HomeworkManager (any other mode), then updateView draws
 * either a recordable state (modes 1 and 2) or a watch-only state. Tapping the record button
 * requests permissions, clears the old answer and starts evaluation; when the listener's onBegin
 * fires, the view switches to the recording look with a screen cover and wave animation. A second
 * tap, a forced-stop event or the window being hidden calls stopRecord, after which onSuccess or
 * onFailure stores scores, persists them through SqliteManager and redraws. Outside mode 1,
 * repeated failures or zero scores reveal a check tool with skip, network-check and feedback
 * actions.
 */
package com.zalbevia.student.view.mixQuestions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwConfig;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.SimpleAudioView;
import com.zalbevia.student.view.WaveView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRecordView extends FrameLayout {

    /**
     * Root returned by inflating view_question_record into this layout; because the layout is
     * attached to this view, it is this view itself.
     */
    private View rootView;

    /**
     * Only assigned when mode is 1; every other mode uses homeworkManager instead, so each manager
     * is null in the modes that do not use it.
     */
    private EvaluationManager evaluationManager;
    /**
     * Assigned for every mode except 1; the score, threshold and check-tool code paths dereference
     * it whenever mode is not 1.
     */
    private HomeworkManager homeworkManager;
    private Question question;
    private MediaManager mediaManager;
    /**
     * Set true only in updateViewsToRecording (after onBegin) and false in updateViewCanRecord;
     * record-button clicks, check-tool buttons and touch interception all branch on it.
     */
    private boolean isRecording;
    /**
     * The hosting activity, used for permissions, loading overlays, dialogs and resource colours;
     * it stays null when the context is not a BaseActivity.
     */
    private BaseActivity basePermissionActivity;

    private View recordingLayout;
    private WaveView leftWaveView, rightWaveView;
    private SimpleAudioView playRecordBtn;
    private ImageView recordBtn;
    private TextView recordScoreTV;
    public TextView scoreContentTextView;
    private ImageView skipQuestionTagIv;
    protected RelativeLayout checkToolRl;
    private TextView recordKdxfTV;
    private View recordEncourageLayout;

    /**
     * Full-screen blocker added to the activity content while recording; null whenever no cover is
     * attached.
     */
    private View coverView;
    /**
     * 1 and 2 draw a recordable view, any other value draws the watch-only view; 1 also selects
     * EvaluationManager and fixed score thresholds.
     */
    private int mode;//显示模式

    private RecordEvalManager recordEvalManager;
    private SqliteManager sqliteManager;

    public QuestionRecordView(Context context) {
        this(context, null);
    }

    /**
     * Managers are fetched as shared instances first, so they exist even when the context check
     * below fails; in that case only a toast is shown and initView is never run, leaving every
     * child view reference null.
     */
    public QuestionRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaManager = MediaManager.GetInstance(context);
        sqliteManager = SqliteManager.GetInstance(context);
        recordEvalManager = RecordEvalManager.GetInstance(context);
        if (context instanceof BaseActivity) {
            basePermissionActivity = (BaseActivity) context;
        } else {
            ToastUtils.showShort("you should extend BaseActivity");
            return;
        }

        initView();
    }

    /**
     * Bus handler for a forced stop; it acts only while a recording is in progress, so a stop is
     * never sent to the evaluator when it is idle.
     */
    @Subscribe
    public void stopRecord(EventConsts.ForceStopRecordEvent event) {
        if (isRecording) {
            stopRecord();
        }
    }

    /**
     * Another question starting to record hides this view's check tool; the start event posted by
     * this view carries its own question id and therefore leaves its tool alone. Reads
     * question.id, so initByQuestion must have run before such an event arrives.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.RecordStartEvent event) {
        if (event.questionId != question.id) {
            hideCheckToolView();
        }
    }

    @Subscribe
    public void onChildViewPagerChanged(EventConsts.ChildPagerChangedEvent event) {
        hideCheckToolView();
    }

    @Subscribe
    public void onItemFragLoadFinished(EventConsts.ItemFragLoadFinishedEvent event) {
        hideCheckToolView();
    }

    /**
     * Stops an active recording as soon as the window stops being visible, for example when the
     * activity goes to the background, so evaluation does not keep running unseen.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE && isRecording) {
            stopRecord();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventManager.GetInstance().getEventBus().register(this);
    }

    /**
     * Removes any leftover cover view from the activity content before unregistering, so a detach
     * during recording cannot leave the screen blocked.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCoverView();
        EventManager.GetInstance().getEventBus().unregister(this);
        hideCheckToolView();
    }

    private void initView() {
        // Disabling clipping lets children such as the score badge draw outside this layout's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);

        rootView = LayoutInflater.from(basePermissionActivity).inflate(R.layout.view_question_record, this);

        recordingLayout = rootView.findViewById(R.id.record_recordingLayout);
        leftWaveView = (WaveView) rootView.findViewById(R.id.record_left_wave);
        rightWaveView = (WaveView) rootView.findViewById(R.id.record_right_wave);
        playRecordBtn = rootView.findViewById(R.id.record_playBtn);
        recordBtn = rootView.findViewById(R.id.record_recordBtn);
        recordScoreTV = rootView.findViewById(R.id.record_score);
        // These lookups go through this view rather than rootView; both refer to the same inflated
        // hierarchy.
        scoreContentTextView = (TextView) findViewById(R.id.hwcontent_record_score_content_text);
        skipQuestionTagIv = (ImageView) findViewById(R.id.skip_question_tag_iv);
        checkToolRl = (RelativeLayout) findViewById(R.id.check_tool_rl);
        recordKdxfTV = rootView.findViewById(R.id.record_kdxfText);
        recordEncourageLayout = rootView.findViewById(R.id.record_encourage_container);

        // The left wave drives sampling: on each capture callback it reads the current volume from
        // RecordEvalManager and feeds the same value to both waves. Only the left wave is started
        // in startWave, so the right one is redrawn here through postInvalidate. Returning true
        // appears to continue capturing.
        leftWaveView.setCaptureSoundListener(() -> {
            int volume = recordEvalManager.getVolume();
            leftWaveView.addNewSound(volume);
            rightWaveView.addNewSound(volume);

            rightWaveView.postInvalidate();

            return true;
        });

        // A single button toggles between starting and stopping, chosen by isRecording at click
        // time.
        recordBtn.setOnClickListener(v -> {
            if (isRecording) {
                stopRecord();
            } else {
                startRecord();
            }
        });

        // The touch listener consumes every event, so the click is fired manually on ACTION_UP.
        // While recording, it also asks the parent not to intercept, so a scrolling parent cannot
        // take over the gesture and leave the recording without a stop tap.
        recordBtn.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            recordBtn.getParent().requestDisallowInterceptTouchEvent(isRecording);
            return true;
        });
    }

    /**
     * Must be called before the view is used. It stores the question and mode and writes the
     * resolved compressed and WAV answer paths back onto the question object, so later code and
     * the caller see the same paths. Example: mode 2 gets the path from homeworkManager using
     * topicId and question.id.
     */
    public void initByQuestion(Question question, int mode) {
        this.question = question;
        this.mode = mode;
        if (mode == 1) {
            evaluationManager = EvaluationManager.getInstance();
            question.answerFilePath = evaluationManager.getAnswerAudioRecordPath(question);
            question.answerWavFilePath = evaluationManager.getAnswerAudioRecordWavPath(question);
        } else {
            homeworkManager = HomeworkManager.GetInstance(basePermissionActivity);
            question.answerFilePath = homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);
            question.answerWavFilePath = homeworkManager.getAnswerAudioRecordWavPath(question);
        }
        updateView();
    }

    /**
     * Entry point for every redraw: it first removes any recording cover, then picks the
     * recordable or watch-only layout from mode. Modes 1 and 2 share the same method.
     */
    private void updateView() {
        if (question == null) {
            ToastUtils.showShort("you should call updateQuestion first");
            return;
        }
        removeCoverView();

        switch (mode) {
            case 1:
                updateViewCanRecord();
                break;
            case 2:
                updateViewCanRecord();
                break;
            default:
                updateViewOnlyWatch();
                break;
        }
    }

    /**
     * Runs from the evaluator's onBegin callback rather than on tap, so the recording look appears
     * only once evaluation has actually started.
     */
    private void updateViewsToRecording() {
        isRecording = true;

        addCoverView();
        startWave();

        playRecordBtn.getAudioIV().setSelected(false);
        recordBtn.setImageResource(R.drawable.img_recordstop);

        // Badge is shown with the neutral img_score_1 background when mode is 1 or the homework's
        // studentScoreShowType is 1; otherwise it is hidden and only the texts are cleared. This
        // short-circuit means homeworkManager is only read outside mode 1.
        if (mode == 1
                || homeworkManager.getHomework().studentScoreShowType == 1) {
            recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
            recordScoreTV.setText("");
            scoreContentTextView.setText("");
            recordScoreTV.setVisibility(VISIBLE);
        } else {
            recordScoreTV.setVisibility(View.INVISIBLE);
            scoreContentTextView.setText("");
            recordScoreTV.setText("");
        }

        skipQuestionTagIv.setVisibility(View.GONE);

        // Evaluator mode 0 hides recordKdxfTV; any other evaluator mode shows it while recording.
        // updateViewCanRecord hides it again afterwards.
        if (recordEvalManager.getMode() != 0) {
            recordKdxfTV.setVisibility(View.VISIBLE);
        } else {
            recordKdxfTV.setVisibility(View.GONE);
        }

        // A check tool expanded from a previous attempt is folded when a new recording starts.
        if (checkToolExpand) {
            foldCheckToolView();
        }
    }

    private void startWave() {
        recordingLayout.setVisibility(View.VISIBLE);
        // Both waves are cleared before starting, so bars from the previous recording are not
        // shown.
        rightWaveView.resetSounds();
        leftWaveView.resetSounds();
        leftWaveView.start();
    }

    private void stopWave() {
        recordingLayout.setVisibility(View.GONE);
        leftWaveView.stop();
        rightWaveView.resetSounds();
        leftWaveView.resetSounds();
    }

    /**
     * Adds a transparent view over the whole activity content so that, while recording, touches
     * elsewhere on screen are swallowed. It relies on android.R.id.content being a FrameLayout.
     */
    private void addCoverView() {
        FrameLayout contentView = (FrameLayout) getRootView().findViewById(android.R.id.content);
        coverView = new View(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        coverView.setLayoutParams(lp);
        // MOVE events are always consumed. Any other event is consumed unless its raw screen
        // position lies strictly inside the record button's visible rectangle; points on the edge
        // count as outside. Returning false lets the event reach the button underneath so it can
        // stop the recording.
        coverView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }

            boolean inRecordBtn = false;
            Rect direct = new Rect();
            recordBtn.getGlobalVisibleRect(direct);
            if (event.getRawX() > direct.left && event.getRawX() < direct.right
                    && event.getRawY() > direct.top && event.getRawY() < direct.bottom) {
                inRecordBtn = true;
            }
            return !inRecordBtn;
        });
        contentView.addView(coverView);
    }

    /**
     * Removal errors are swallowed; in that case coverView keeps its reference and a later call
     * will try again.
     */
    private void removeCoverView() {
        if (coverView != null) {
            try {
                FrameLayout parentView = (FrameLayout) getRootView().findViewById(android.R.id.content);
                parentView.removeView(coverView);
                coverView = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Draws the idle recordable state and is also what clears isRecording after every stop,
     * success or failure, because updateView routes here in modes 1 and 2. The play button is
     * marked selected only when the answer file already exists on disk.
     */
    private void updateViewCanRecord() {
        isRecording = false;
        AnimManager.GetInstance().stopAnim();
        if (new File(question.answerFilePath).exists()) {
            playRecordBtn.getAudioIV().setSelected(true);
        } else {
            playRecordBtn.getAudioIV().setSelected(false);
        }
        playRecordBtn.setAudioPath(question.answerFilePath);

        recordBtn.setImageResource(R.drawable.ic_record);
        recordEncourageLayout.setVisibility(View.GONE);

        // Comment-text branch, used outside mode 1 when studentScoreShowType is not 1. A skipped
        // answer shows a red "!" on a white badge. An answered question without any scores shows
        // "Good". A scored answer gets a comment from updateScoreCommentView, and an unanswered
        // one gets empty text.
        if (mode != 1 && homeworkManager.getHomework().studentScoreShowType != 1) {
            recordScoreTV.setVisibility(View.GONE);
            if (question.answer != null && question.answer.isSkipped) {
                skipQuestionTagIv.setVisibility(View.VISIBLE);
                recordScoreTV.setVisibility(View.VISIBLE);
                recordScoreTV.setText("!");
                recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                scoreContentTextView.setText("");
            } else {
                skipQuestionTagIv.setVisibility(View.GONE);
                if (question.resolveQuestionAnswered()) {
                    // resolveQuestionAnswered being true is relied on here to mean question.answer
                    // is non-null.
                    if (question.answer.machineScore == null && question.answer.score == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scoreContentTextView.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        scoreContentTextView.setText("Good");
                        scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.yellow_c));
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scoreContentTextView.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        updateScoreCommentView();
                    }
                } else {
                    scoreContentTextView.setText("");
                }
            }
        } else {
            // Badge branch for mode 1 or studentScoreShowType 1: the badge is always visible. When
            // no score exists it shows either the red "!" for a skipped answer or the neutral
            // img_score_1 background; otherwise updateScoreView draws the graded badge.
            scoreContentTextView.setText("");
            recordScoreTV.setVisibility(View.VISIBLE);
            boolean isSkipped = question.answer != null && question.answer.isSkipped;
            skipQuestionTagIv.setVisibility(isSkipped ? View.VISIBLE : View.GONE);
            if (question.resolveQuestionAnswered()) {
                if (question.answer.machineScore == null && question.answer.score == null) {
                    if (question.answer.isSkipped) {
                        recordScoreTV.setText("!");
                        recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                        recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                    } else {
                        recordScoreTV.setText("");
                        recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
                    }
                } else {
                    updateScoreView();
                }
            } else {
                if (question.answer == null || !question.answer.isSkipped) {
                    recordScoreTV.setText("");
                    recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
                } else {
                    recordScoreTV.setText("!");
                    recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                    recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                }
            }
        }
        recordKdxfTV.setVisibility(View.GONE);
    }

    /**
     * Watch-only state, with the record button hidden. It expects question.answer to be non-null.
     * Playback prefers the file downloaded for answer.mediaUrl and falls back to the local
     * recording; when neither exists, the play button is left unselected.
     */
    private void updateViewOnlyWatch() {
        String downloadSavePath = homeworkManager.getDownloadSavePath(question.answer.mediaUrl);
        if (FileUtils.isFileExists(downloadSavePath)) {
            playRecordBtn.getAudioIV().setSelected(true);
            playRecordBtn.setAudioPath(downloadSavePath);
        } else if (FileUtils.isFileExists(question.answerFilePath)) {
            playRecordBtn.getAudioIV().setSelected(true);
            playRecordBtn.setAudioPath(question.answerFilePath);
        } else {
            playRecordBtn.getAudioIV().setSelected(false);
        }

        recordBtn.setVisibility(View.GONE);
        // Same badge and comment rules as updateViewCanRecord, except an answer is assumed to
        // exist, so the answered check is skipped.
        if (mode == 1 || homeworkManager.getHomework().studentScoreShowType == 1) {
            boolean isSkipped = question.answer != null && question.answer.isSkipped;
            skipQuestionTagIv.setVisibility(isSkipped ? View.VISIBLE : View.GONE);
            recordScoreTV.setVisibility(View.VISIBLE);
            if (question.answer.machineScore == null && question.answer.score == null) {
                if (isSkipped) {
                    recordScoreTV.setText("!");
                    recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                    recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                } else {
                    recordScoreTV.setText("");
                    recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
                }
            } else {
                updateScoreView();
            }
        } else {
            if (question.answer.isSkipped) {
                skipQuestionTagIv.setVisibility(View.VISIBLE);
                recordScoreTV.setVisibility(View.VISIBLE);
                recordScoreTV.setText("!");
                recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                scoreContentTextView.setText("");
            } else {
                skipQuestionTagIv.setVisibility(View.GONE);
                recordScoreTV.setVisibility(View.GONE);
                if (question.answer.machineScore == null && question.answer.score == null) {
                    scoreContentTextView.setText("Good");
                    scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.yellow_c));
                } else {
                    updateScoreCommentView();
                }
            }
        }

        recordKdxfTV.setVisibility(View.GONE);
    }

    /**
     * Draws the graded badge on a 0–5 scale. A teacher score takes priority and is divided by 20.
     * With no teacher score, a missing machine score falls back to the "!" or neutral badge and
     * returns early. In mode 1 the raw machineScore is used. In other modes the score goes through
     * getBezierScore, and a suggestScore, when present, replaces it after division by 20.
     */
    private void updateScoreView() {

        boolean isSkipped = question.answer != null && question.answer.isSkipped;
        skipQuestionTagIv.setVisibility(isSkipped ? View.VISIBLE : View.GONE);
        recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
        double showExcellent;
        double showGood;
        // Mode 1 uses fixed thresholds of 4 and 2.5; other modes take the homework's thresholds
        // and fall back to the same numbers when they are null.
        if (mode == 1) {
            showExcellent = 4d;
            showGood = 2.5d;
        } else {
            showExcellent = homeworkManager.getHomework().iflyExcellentThreshold != null ? homeworkManager.getHomework().iflyExcellentThreshold : 4.0;
            showGood = homeworkManager.getHomework().iflyGoodThreshold != null ? homeworkManager.getHomework().iflyGoodThreshold : 2.5;
        }
        double score;
        if (question.answer.score != null) {
            score = question.answer.score / 20d;
        } else {
            if (question.answer.machineScore == null) {
                if (isSkipped) {
                    recordScoreTV.setText("!");
                    recordScoreTV.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.red_a));
                    recordScoreTV.setBackgroundColor(ContextCompat.getColor(basePermissionActivity, R.color.white));
                } else {
                    recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
                    recordScoreTV.setText("");
                }
                return;
            }
            if (mode == 1) {
                score = question.answer.machineScore;
            } else {
                score = homeworkManager.getBezierScore(question.answer.machineScore);
                if (question.answer.suggestScore != null) {
                    score = question.answer.suggestScore / 20d;
                }
            }
        }

        // Example: teacher score 85 gives 4.25, which is at least 4, so "85" is shown on
        // img_score_4. A score of 60 gives 3.0, between the thresholds, so "60" is shown on
        // img_score_3. A score of 40 gives 2.0, below 2.5, so img_score_2 is shown without text.
        if (score >= showExcellent) {
            recordScoreTV.setText(((int) (20 * score)) + "");
            recordScoreTV.setBackgroundResource(R.drawable.img_score_4);
        } else if (score < showGood) {
            recordScoreTV.setBackgroundResource(R.drawable.img_score_2);
            recordScoreTV.setText("");
        } else {
            recordScoreTV.setText(((int) (20 * score)) + "");
            recordScoreTV.setBackgroundResource(R.drawable.img_score_3);
        }
    }

    /**
     * The button is disabled for one second to drop rapid repeat taps while the permission request
     * and evaluator start are pending.
     */
    private void startRecord() {
        recordBtn.setEnabled(false);
        recordBtn.postDelayed(() -> recordBtn.setEnabled(true), 1000);

        // Everything that changes state happens only after both permissions are granted: old
        // scores and files are removed, playback is stopped, start events are posted, and
        // recording begins on the main looper 100 ms later. A denial does nothing.
        PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                deleteRecordData();
                mediaManager.stopPlayAudio();
                postStartEvent();

                new Handler(Looper.getMainLooper())
                        .postDelayed(QuestionRecordView.this::doRecordEvent,
                                100);
            }

            @Override
            public void onPermissionFailed(int requestCode) {
            }
        };
        // The grant callback is handed to the activity as well, presumably so its permission
        // result handler can call back into it.
        basePermissionActivity.setmPermissionGrant(mPermissionGrant);
        PermissionUtils.requestMultiPermissions(basePermissionActivity, mPermissionGrant, Arrays.asList(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}));
    }

    /**
     * Resets the answer to an unscored, unskipped state and deletes both the compressed and WAV
     * recordings. Outside mode 1 it also removes the stored evaluation row for this homework,
     * student homework, lesson and question, so a stale score cannot be reloaded.
     */
    private void deleteRecordData() {
        if (question.answer != null) {
            question.answer.score = null;
            question.answer.machineScore = null;
            question.answer.iflyScore = null;
            question.answer.wordScores = null;
            question.answer.suggestScore = null;
            question.answer.isSkipped = false;
        }

        if (FileUtils.isFileExists(question.answerFilePath) || FileUtils.isFileExists(question.answerWavFilePath)) {
            FileUtils.delete(question.answerFilePath);
            FileUtils.delete(question.answerWavFilePath);
        }
        if (mode != 1) {
            sqliteManager.deleteEvaluation(homeworkManager.getHomework().id, homeworkManager.getStudentHomework().id, homeworkManager.getHomework().lessonId, question.id);
        }
    }

    /**
     * The recording target path comes from the same getters that initByQuestion used for
     * answerFilePath, so a new recording overwrites the played-back answer file.
     */
    private void doRecordEvent() {
        question.answerTempFilePath = mode == 1
                ? evaluationManager.getAnswerAudioRecordPath(question)
                : homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);

        // The evaluation type is resolved against the question's homework config outside mode 1,
        // and against a default HwConfig in mode 1. It is stored on the question so later
        // persistence can record it.
        byte recordEvalType = question.resolveRealEvalType(mode != 1 ? question.resolveHwConfig() : new HwConfig());

        question.nativeEvalType = recordEvalType;
        // When eval content exists without extra data, the question id is attached under
        // EvalContent.KEY_QUESTION_ID. Existing extra data is left untouched, so the id is not
        // added in that case.
        if (question.evalContent != null && question.evalContent.extraData == null) {
            question.evalContent.extraData = new HashMap<>();
            question.evalContent.extraData.put(EvalContent.KEY_QUESTION_ID, question.id + "");
        }

        recordEvalManager.startEvalRecord(recordEvalType,
                question.evalContent,
                question.answerTempFilePath,
                null,
                recordEvalListener);
    }

    /**
     * Stops the visuals at once and shows a loading overlay whose message depends on the evaluator
     * mode. The overlay is hidden later by onSuccess or onFailure when the evaluator reports back.
     */
    private void stopRecord() {
        AnimManager.GetInstance().stopAnim();

        stopWave();

        if (recordEvalManager.getMode() == 0) {
            basePermissionActivity.showLoading(Utils.getApp().getString(R.string.st_string_id1592), BaseActivity.STYLE_TRANSPARENT);
        } else {
            basePermissionActivity.showLoading(Utils.getApp().getString(R.string.st_string_id426), BaseActivity.STYLE_TRANSPARENT);
        }
        recordEvalManager.stopEvalRecord();
    }

    /**
     * Single listener shared by every recording of this view; its callbacks drive the transition
     * into recording and the storing and redrawing of results.
     */
    private RecordEvalListener recordEvalListener = new RecordEvalListener() {
        @Override
        public void onBegin() {
            updateViewsToRecording();
        }

        @Override
        public void onVolumeChange(int volume) {
        }

        @Override
        public void onSuccess(RecordEvalResult evalResult) {

            basePermissionActivity.hideLoading();

            Homework homework;

            // Evaluator mode 0 produces no scores: the view just redraws, replays the recording
            // and posts completion. Outside mode 1, studentScoreShowType 2 also shows the fixed
            // "good" animation.
            if (evalResult.mode == 0) {
                updateView();
                playRecordBtn.playAudio();
                postCompleteEvent();
                if (mode != 1 && homeworkManager.getHomework().studentScoreShowType == 2){
                    showEvalFeedbackAnimation("good.json");
                }
            } else {
                if (evalResult.evalResult.isRejected) {
                    ToastUtils.showShort(evalResult.evalResult.rejectText);
                }
                // A fresh Answer is created if none exists, so the score fields below always have
                // a target.
                if (question.answer == null) {
                    question.answer = new Answer();
                }
                if (mode != 1) {
                    homework = homeworkManager.getHomework();

                    // suggestScoreCalcType 2 sets machineScore to the mean of the word scores; for
                    // example, word scores 4, 3 and 5 give 4.0, and an empty list gives 0. Type 1
                    // and every other value use the sentence score.
                    if (1 == homework.suggestScoreCalcType) {
                        // 文章
                        question.answer.machineScore = evalResult.evalResult.sentenceScore;
                    } else if (2 == homework.suggestScoreCalcType) {
                        // 所有词文章
                        if (evalResult.evalResult.wordScores.size() > 0) {
                            double totalScore = 0;
                            for (WordScore score : evalResult.evalResult.wordScores) {
                                totalScore += score.score;
                            }
                            question.answer.machineScore = totalScore / evalResult.evalResult.wordScores.size();
                        } else {
                            question.answer.machineScore = 0d;
                        }
                    } else {
                        question.answer.machineScore = evalResult.evalResult.sentenceScore;
                    }

                    question.answer.iflyScore = evalResult.evalResult.sentenceScore;
                    question.answer.wordScores = evalResult.evalResult.wordScores;
                    // The type stored for persistence is replaced by the mode the evaluator
                    // actually reports, which may differ from the one requested in doRecordEvent.
                    question.nativeEvalType = evalResult.mode;

                    insertEvaluation(question);
                } else {
                    question.answer.machineScore = evalResult.evalResult.sentenceScore;
                    question.answer.iflyScore = evalResult.evalResult.sentenceScore;
                    question.answer.wordScores = evalResult.evalResult.wordScores;
                }

                // Redraw clears isRecording and shows the new score; the fresh recording is then
                // played back automatically.
                updateView();
                playRecordBtn.playAudio();

                if (mode != 1) {
                    if (homeworkManager.getHomework().studentScoreShowType == 1) {
                        // For studentScoreShowType 1, a score mapped by getBezierScore that falls
                        // below the good threshold (2.5 when unset) shows the encouragement layout
                        // for three seconds. Every other show type plays a graded Lottie
                        // animation.
                        if (homeworkManager.getBezierScore(question.answer.machineScore) < (homeworkManager.getHomework().iflyGoodThreshold != null ? homeworkManager.getHomework().iflyGoodThreshold : 2.5)) {
                            recordEncourageLayout.setVisibility(VISIBLE);
                            recordEncourageLayout.postDelayed(() -> recordEncourageLayout.setVisibility(GONE), 3000);
                        }
                    } else {
                        showEvalFeedbackAnimation(question);
                    }

                    // Zero scores count as failures. A non-zero score resets the failure counter
                    // and hides the check tool, while a zero increments it. Once the counter
                    // reaches evalFailTimesToShowCheckTool from the question's config, the tool is
                    // shown, and a zero score also expands it.
                    if (question.answer.machineScore != 0) {
                        question.nativeEvalFailTimes = 0;
                        hideCheckToolView();
                    } else {
                        question.nativeEvalFailTimes++;
                    }

                    if (question.nativeEvalFailTimes >= question.resolveHwConfig().evalFailTimesToShowCheckTool) {
                        showCheckToolView();
                    }

                    if (question.answer.machineScore == 0 && checkToolVisible) {
                        expandCheckToolView();
                    }
                }
                postCompleteEvent();

                // After a scored success on a question that already has forbidden evaluation
                // types, hasRecordEvalSuccessSwitch is set to true; it is never cleared in this
                // view.
                if (question.forbiddenEvalTypes.size() > 0) {
                    if (!question.hasRecordEvalSuccessSwitch) {
                        question.hasRecordEvalSuccessSwitch = true;
                    }
                }
            }
        }

        @Override
        public void onFailure(RecordEvalError error) {
            // If the failure arrives while still recording, stopRecord is run first to stop the
            // waves and evaluator; its loading overlay is hidden on the very next line.
            if (isRecording) {
                stopRecord();
            }
            basePermissionActivity.hideLoading();

            // Both evaluator modes discard the partial answer, redraw and post completion. Only
            // non-zero modes go on to adjust the question's evaluation options and show a dialog.
            if (error.mode == 0) {
                deleteRecordData();
                updateView();
                postCompleteEvent();
            } else {

                deleteRecordData();
                updateView();
                postCompleteEvent();

                // Error type 2 turns off canActuallyUseKDXF outright. Type 3 forbids only the
                // failing mode, unless the question has no usable evaluation types left under its
                // config, in which case it also turns off canActuallyUseKDXF. While
                // canActuallyUseKDXF is still true, a retry dialog is shown; otherwise the forbid
                // dialog is shown.
                if (2 == error.type) {
                    question.canActuallyUseKDXF = false;
                } else if (3 == error.type) {
                    HwConfig hwConfig = mode != 1 ? question.resolveHwConfig() : new HwConfig();

                    if (question.resolveUseAbleEvalTypes(hwConfig).size() == 0) {
                        question.canActuallyUseKDXF = false;
                    } else {
                        question.forbiddenEvalTypes.add(error.mode);
                    }
                }

                if (question.canActuallyUseKDXF) {
                    DialogUtils.showRetryDialog(basePermissionActivity, question, error.message);
                } else {
                    DialogUtils.showKDXFForbidDialog(basePermissionActivity, error.message);
                }

                // Outside mode 1, each failure increments the same counter used for zero scores.
                // The tool is shown at the configured threshold and expanded whenever it is
                // visible.
                if (mode != 1) {

                    question.nativeEvalFailTimes++;

                    if (question.nativeEvalFailTimes >= question.resolveHwConfig().evalFailTimesToShowCheckTool) {
                        showCheckToolView();
                    }

                    if (checkToolVisible) {
                        expandCheckToolView();
                    }
                }
            }
        }
    };

    //广播RecordStartEvent和QuestionOperatedEvent
    private void postStartEvent() {
        // The question id lets other QuestionRecordView instances recognise that a different
        // question started recording and hide their check tools.
        EventConsts.RecordStartEvent recordStartEvent = new EventConsts.RecordStartEvent();
        recordStartEvent.questionId = question.id;
        EventManager.GetInstance().post(recordStartEvent);
        EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
    }

    /**
     * Posted after every finished attempt, whether scored, unscored or failed, so listeners can
     * refresh their state.
     */
    private void postCompleteEvent() {
        EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
        EventManager.GetInstance().post(new EventConsts.RecordStopEvent());
    }

    /**
     * Persists one evaluation row keyed by homework id, student homework id, lesson id and
     * question id, holding the raw sentence score, the word scores as JSON, the evaluation type
     * and the skip flag. It relies on homeworkManager, so it is only reached outside mode 1.
     */
    protected void insertEvaluation(Question question) {

        Evaluation evaluation = new Evaluation();
        evaluation.setHomeworkId(homeworkManager.getHomework().id);
        evaluation.setStudentHomeworkId(homeworkManager.getStudentHomework().id);
        evaluation.setLessonId(homeworkManager.getHomework().lessonId);
        evaluation.setQuestionId(question.id);
        evaluation.setIflyScore(question.answer.iflyScore);
        evaluation.setWordScoreList(getEvaluatedStr(question));
        evaluation.setEvalType(question.nativeEvalType);
        evaluation.setIsSkipped(question.answer.isSkipped);

        sqliteManager.insertEvaluation(evaluation);
    }

    /**
     * Serialises the word scores to a JSON array of word and score objects, for example two words
     * give [{"word":"cat","score":4},{"word":"dog","score":3}]. An entry whose put fails is logged
     * and left out, and the remaining entries are still written.
     */
    protected String getEvaluatedStr(Question question) {
        JSONArray jsonArray = new JSONArray();
        if (!question.answer.isSkipped || question.answer.wordScores != null) {
            int size = question.answer.wordScores.size();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("word", question.answer.wordScores.get(i).word);
                    jsonObj.put("score", question.answer.wordScores.get(i).score);
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * Picks the display score with priority teacher score, then suggestScore, then getBezierScore
     * of machineScore, then 0. It scales that score back by 20 and compares it against the first
     * four entries of studentScoreCommentThresholds, so the list must hold at least four values.
     * Example: with thresholds 60, 70, 80, 90, a teacher score of 75 is not below 60 or 70 but is
     * below 80, so "Excellent" is shown.
     */
    private void updateScoreCommentView() {
        Homework homework = homeworkManager.getHomework();

        double score = question.answer.machineScore != null ? homeworkManager.getBezierScore(question.answer.machineScore) : 0;
        if (question.answer.suggestScore != null) {
            score = question.answer.suggestScore / 20d;
        }

        if (question.answer.score != null) {
            score = question.answer.score / 20d;
        }

        List<Integer> commentThresholds = homework.studentScoreCommentThresholds;
        score = score * 20;
        if (score < commentThresholds.get(0)) {
            scoreContentTextView.setText("Try again");
            scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.yellow_c));
        } else if (score < commentThresholds.get(1)) {
            scoreContentTextView.setText("Great");
            scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.yellow_m));
        } else if (score < commentThresholds.get(2)) {
            scoreContentTextView.setText("Excellent");
            scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.yellow_n));
        } else if (score < commentThresholds.get(3)) {
            scoreContentTextView.setText("Amazing");
            scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.green_g));
        } else {
            scoreContentTextView.setText("Perfect");
            scoreContentTextView.setTextColor(ContextCompat.getColor(basePermissionActivity, R.color.blue_m));
        }
    }

    /**
     * Uses the same score priority and four thresholds as updateScoreCommentView, but maps each
     * band to a Lottie file name instead of a comment text. The two methods must stay in step so
     * the animation matches the text.
     */
    private void showEvalFeedbackAnimation(Question question) {
        double score = question.answer.machineScore != null ? homeworkManager.getBezierScore(question.answer.machineScore) : 0;
        if (question.answer.suggestScore != null) {
            score = question.answer.suggestScore / 20d;
        }
        if (question.answer.score != null) {
            score = question.answer.score / 20d;
        }
        List<Integer> commentThresholds = homeworkManager.getHomework().studentScoreCommentThresholds;
        score = score * 20;
        String animationFile;
        if (score < commentThresholds.get(0)) {
            animationFile = "tryagain.json";
        } else if (score < commentThresholds.get(1)) {
            animationFile = "great.json";
        } else if (score < commentThresholds.get(2)) {
            animationFile = "excellent.json";
        } else if (score < commentThresholds.get(3)) {
            animationFile = "amazing.json";
        } else {
            animationFile = "perfect.json";
        }
        showEvalFeedbackAnimation(animationFile);
    }

    /**
     * Nothing is shown once the activity is destroyed, since a popup cannot be attached to a dead
     * window.
     */
    private void showEvalFeedbackAnimation(String animationName) {
        if (basePermissionActivity.isDestroyedCompatible()) {
            return;
        }
        final LottieAnimationView lottieAnimationView = new LottieAnimationView(basePermissionActivity);
        lottieAnimationView.setAnimation(animationName);
        lottieAnimationView.playAnimation();

        // The popup is focusable and 150 by 70 dp. The offsets place it 40 dp left of the record
        // button's left edge and 152 dp up from its bottom, so it appears over the button. The
        // null-bitmap background gives the popup a non-null background drawable, which lets
        // outside touches dismiss it.
        final PopupWindow feedbackDialog = new PopupWindow(lottieAnimationView, ViewUtils.dp2px(basePermissionActivity, 150), ViewUtils.dp2px(basePermissionActivity, 70), true);
        feedbackDialog.setTouchable(true);
        feedbackDialog.setOutsideTouchable(true);
        feedbackDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        feedbackDialog.showAsDropDown(recordBtn, -ViewUtils.dp2px(basePermissionActivity, 40), -ViewUtils.dp2px(basePermissionActivity, 152));

        // The popup closes itself when the animation ends, and the listener is removed first so it
        // is not called again.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieAnimationView.removeAllAnimatorListeners();
                feedbackDialog.dismiss();
            }
        });
    }

    /**
     * Track whether the check tool panel is shown and whether its button row is open;
     * hideCheckToolView resets only checkToolVisible, so the expand flag keeps its last value.
     */
    private boolean checkToolVisible = false;
    private boolean checkToolExpand = false;

    /**
     * Idempotent: a second call while the tool is visible returns early, so the click listeners
     * below are attached only once per show. Every action is ignored while recording.
     */
    protected void showCheckToolView() {
        if (checkToolVisible)
            return;
        checkToolVisible = true;
        checkToolRl.setVisibility(View.VISIBLE);
        ImageView checkToolIV = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        checkToolRl.findViewById(R.id.check_button_container_ll);
        TextView skipQuestionTV = (TextView) checkToolRl.findViewById(R.id.skip_question_tv);
        TextView networkCheckTV = (TextView) checkToolRl.findViewById(R.id.network_check_tv);
        TextView feedbackTV = (TextView) checkToolRl.findViewById(R.id.feedback_tv);

        // Skipping, after confirmation and a one-second fast-click guard, marks the answer
        // skipped, clears all scores and the failure counter, and persists the row. It then
        // redraws the idle state, hides the tool and posts a SkipQuestionEvent with this
        // question's id.
        skipQuestionTV.setOnClickListener(v -> {
            if (isRecording)
                return;
            if (ViewUtils.isFastClick(1000))
                return;
            DialogUtils.showConfirmCancelDialog(basePermissionActivity,
                    Utils.getApp().getString(R.string.st_string_id430),
                    true,
                    v1 -> {
                        if (null == question.answer) {
                            question.answer = new Answer();
                        }
                        question.answer.isSkipped = true;
                        question.answer.score = null;
                        question.answer.machineScore = null;
                        question.answer.iflyScore = null;
                        question.answer.wordScores = null;
                        question.answer.suggestScore = null;
                        question.nativeEvalFailTimes = 0;
                        insertEvaluation(question);
                        updateViewCanRecord();
                        hideCheckToolView();
                        EventConsts.SkipQuestionEvent event = new EventConsts.SkipQuestionEvent();
                        event.questionId = question.id;
                        EventManager.GetInstance().post(event);
                    }, null);
        });

        networkCheckTV.setOnClickListener(v -> {
            if (isRecording)
                return;
            foldCheckToolView();
            basePermissionActivity.showLoading("", BaseActivity.STYLE_TRANSPARENT);
            // Requests the VAPP config with the value 21, then opens its webPageUrl in a web view.
            // The loading overlay is hidden on both success and failure.
            basePermissionActivity.getNetworkManager().getVAPPGonfig(21, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse response) {
                    basePermissionActivity.hideLoading();
                    VAPPWebViewActivity.Start(basePermissionActivity, response.vAppConfig.webPageUrl);
                }

                @Override
                public void onFailure(BaseException error, Throwable requestErrorCode) {
                    basePermissionActivity.getNetworkManager().handleNetworkFailure(error, requestErrorCode);
                    basePermissionActivity.hideLoading();
                }
            });
        });

        feedbackTV.setOnClickListener(v -> {
            if (isRecording)
                return;
            foldCheckToolView();
            // The feedback page URL starts from the API base URL with "/api/" removed. Its query
            // carries the app version, device model, SDK level, the student's token, and the book,
            // lesson, topic and question ids, where the lesson id comes from the question's topic.
            String url = GlobalSettingManager.GetBaseUrl(basePermissionActivity).replace("/api/", "");
            url += String.format("/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=student&token=%s&optionalType=1073741880&bookId=%s&lessonId=%s&topicId=%s&questionId=%s", GlobalSettingManager.GetVersionName(), DeviceUtils.getModel() + "", Build.VERSION.SDK_INT + "", StudentManager.GetInstance().getToken(), homeworkManager.getHomework().bookId, homeworkManager.getTopicByTopicId(question.topicId).lessonId, question.topicId, question.id);
            LexueWebViewActivity.Start(basePermissionActivity, url, Utils.getApp().getString(R.string.st_string_id431));
        });

        // The tool icon toggles the button row open or closed according to checkToolExpand.
        checkToolIV.setOnClickListener(v -> {
            if (isRecording)
                return;
            if (!checkToolExpand) {
                expandCheckToolView();
            } else {
                foldCheckToolView();
            }
        });
    }

    protected void hideCheckToolView() {
        checkToolVisible = false;
        checkToolRl.setVisibility(GONE);
    }

    /**
     * Expanding shows the button row and swaps the icon to btn_testingtool_2. foldCheckToolView
     * below reverses both, so the icon and the checkToolExpand flag stay in step.
     */
    protected void expandCheckToolView() {
        checkToolExpand = true;
        ImageView checkToolIV = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        View checkButtonContainerLL = checkToolRl.findViewById(R.id.check_button_container_ll);
        checkButtonContainerLL.setVisibility(VISIBLE);
        checkToolIV.setImageResource(R.drawable.btn_testingtool_2);
    }

    protected void foldCheckToolView() {
        checkToolExpand = false;
        ImageView checkToolIV = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        View checkButtonContainerLL = checkToolRl.findViewById(R.id.check_button_container_ll);
        checkButtonContainerLL.setVisibility(GONE);
        checkToolIV.setImageResource(R.drawable.btn_testingtool_1);
    }
}
