/*
 * Drives the shared flow behind homework and exercise answer screens: recording spoken answers,
 * scoring them, and submitting the finished work. onCreate reads the Homework and StudentHomework
 * that the static intent builders stored in the HomeworkManager singleton, assigns each question
 * its local answer-file path, and restores earlier scores from SQLite. A recording runs
 * recordEvent, then the permission request, then startRecord, then RecordEvalManager, and finally
 * the recordEvalListener callbacks. Those callbacks write scores into the question's Answer, save
 * an Evaluation row, and move the record views between the wait, recording and complete states.
 * After repeated evaluation failures a check-tool panel appears. Submission runs CheckHwAsyncTask
 * first, then creates the server record where one is needed, and finishHomework uploads the
 * answers and clears local data.
 */
package com.zalbevia.student.activity.hw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.activity.book.BaseBookPreviewActivity;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.activity.event.EventCompetitionDetailActivity;
import com.zalbevia.student.activity.event.StepDetailActivity;
import com.zalbevia.student.adapter.hw.HwBaseQuestionViewPagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.listener.GetFinishCountListener;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.EntityCreateResponse;
import com.zalbevia.student.response.IdResponse;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.service.BookAutoPlayService;
import com.zalbevia.student.txvideosdk.videochoose.TCVideoChooseActivity;
import com.zalbevia.student.txvideosdk.videoeditor.TCVideoEditorActivity;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.StudyTimeStatUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.TrainEarDialog;
import com.zalbevia.student.view.VideoView;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign prevBtn, nextBtn, recordImageView, playAnswerImageView, the score views
 * and skipQuestionTagIv before any record view is updated, because the update methods use these
 * without null checks. checkToolRl must also be assigned before the check tool can be shown. The
 * other view fields, such as maskView, kdxfTextView and recordProgressBar, are checked for null
 * and may stay unset.
 */
public class HwBaseActivity extends BaseActivity {

    private static final String TAG = "HwBaseActivity";
    /**
     * Duration in milliseconds of each slide and fade in the share sheet; showShareView and
     * hideShareView each run two animations of this length at the same time.
     */
    private static final int ANIM_TIME = 300;
    protected AnimManager animManager; //动画管理
    protected HomeworkManager homeworkManager;
    protected Homework homework;
    /**
     * Set only when onCreate finds no homework in HomeworkManager. In that case onCreate returns
     * early, and checkGotoTabFlag later opens the tab screen and finishes this one.
     */
    protected boolean gotoTagFlag; //需要跳转到tab
    /**
     * Decides whether updateHeadView styles the right-hand submit text. A new local record gets it
     * only in exercise mode 4 or 2; an existing record gets it while its status is 1.
     */
    protected boolean canSubmit;

    protected View prevBtn;
    protected View nextBtn;
    public ImageView playAnswerImageView;
    public ImageView recordImageView;
    public CircleProgressBar recordProgressBar;
    public TextView recordProgressTextView;
    public View recordEncourageContainer;
    /**
     * Set to VISIBLE and brought to the front as soon as a record tap arrives, before recording
     * actually starts, so the rest of the screen cannot be touched. It is hidden again by the wait
     * and complete view updates.
     */
    protected View maskView;//录音时mask
    public TextView kdxfTextView; //讯飞测评
    public TextView recordLengthTextView;

    protected TrainEarDialog.EarDialogListener earDialogListener;
    public TextView scoreTextView;
    public TextView scoreContentTextView;
    public ImageView scoreImageView;
    public ImageView skipQuestionTagIv;
    public VideoView videoView;
    /**
     * Set when the ear-training dialog is requested while the activity is stopped; onResume clears
     * it and shows the dialog with the stored earDialogListener.
     */
    protected boolean showEarDialogOnResume;
    protected UploadFileManager uploadFileManager;
    protected RecordEvalManager recordEvalManager;
    protected MediaManager mediaManager; //音频播放管理
    protected SqliteManager sqliteManager;    //数据库管理
    public HwBaseQuestionViewPagerAdapter hwBaseQuestionViewPagerAdapter;


    /**
     * True from the start of finishHomework until the upload reports a result. While it is set,
     * showCompleteDialog does nothing, so a second submit cannot start.
     */
    protected boolean isUploading;
    protected boolean isTrainEarMode;
    /**
     * Preference key under which the ear-training play count is stored; it is filled only when
     * isTrainEarMode is true.
     */
    protected String trainEarHwIdKey; //耳朵训练key

    protected StudentHomework studentHomework;
    protected RelativeLayout checkToolRl;
    protected HwTypeAndMode curExerciseMode; //当前作业模式
    protected HwTypeAndMode gotoExerciseMode; //下一个作业的模式 int mode
    /**
     * Records which kind of audio was started last: playRecord sets PLAY_ANSWER and
     * playOriginalQuestion sets PLAY_QUESTION. PLAY_COMMENT is never assigned in this class.
     */
    public int playAudioType = 1;
    public static final int PLAY_QUESTION = 1;
    public static final int PLAY_ANSWER = 2;
    public static final int PLAY_COMMENT = 3;
    /**
     * True between updateViewToRecording and the next wait or complete update. The check-tool
     * buttons ignore taps while it is set.
     */
    public boolean isRecording;

    /**
     * Question whose recording is in progress; startRecord sets it. Every evaluation callback, the
     * skip button and the feedback URL read it, so they always act on the most recently started
     * recording.
     */
    private Question currentRecordQuestion;

    /**
     * ************************************************** 录音评测 **************************************************
     */
    private boolean checkToolVisible = false;
    /**
     * Starts true, so the first updateViewToRecording folds the check-tool panel. After that it
     * tracks which state expandCheckToolView or foldCheckToolView last applied.
     */
    private boolean checkToolExpand = true;
    /**
     * Receives the recording and evaluation outcome from RecordEvalManager. onBegin switches the
     * UI to recording and broadcasts a start event; onFailure and onSuccess restore the UI and
     * update the question's state.
     */
    private RecordEvalListener recordEvalListener = new RecordEvalListener() {
        @Override
        public void onVolumeChange(int volume) {

        }

        @Override
        public void onBegin() {
            postRecordStartEvent(currentRecordQuestion);
            updateViewToRecording(currentRecordQuestion);
        }

        @Override
        public void onFailure(RecordEvalError e) {
            hideLoading();
            // An error with mode 0 only resets the record views. It posts no stop event, shows no
            // dialog and does not add to the failure count.
            if (e.mode == 0) {
                updateViewToWait(currentRecordQuestion);
            } else {
                EventManager.GetInstance().post(new EventConsts.RecordStopEvent());

                updateViewToWait(currentRecordQuestion);
                // Error type 2 turns evaluation off for this question. Type 3 does the same only
                // when resolveUseAbleEvalTypes returns an empty list; otherwise the failing mode
                // is added to forbiddenEvalTypes so that the next resolveRealEvalType can choose
                // another evaluation type.
                if (2 == e.type) {
                    currentRecordQuestion.canActuallyUseKDXF = false;
                } else if (3 == e.type) {
                    if (currentRecordQuestion.resolveUseAbleEvalTypes(currentRecordQuestion.resolveHwConfig()).size() == 0) {
                        currentRecordQuestion.canActuallyUseKDXF = false;
                    } else {
                        currentRecordQuestion.forbiddenEvalTypes.add(e.mode);
                    }
                }

                // If evaluation is still allowed, the user gets a dialog whose two buttons
                // re-enable or disable it. If evaluation was just turned off, only a confirm
                // dialog with the error message is shown.
                if (currentRecordQuestion.canActuallyUseKDXF) {
                    showRetryDialog(currentRecordQuestion, e.message);
                } else {
                    showKDXFForbidDialog(e.message);
                }

                // Each failure here counts toward evalFailTimesToShowCheckTool. For example, with
                // a threshold of 3, the third consecutive failure on one question shows the check
                // tool. If the tool is already visible, it is also expanded.
                currentRecordQuestion.nativeEvalFailTimes++;

                if (currentRecordQuestion.nativeEvalFailTimes >= currentRecordQuestion.resolveHwConfig().evalFailTimesToShowCheckTool) {
                    showCheckToolView();
                }

                if (checkToolVisible) {
                    expandCheckToolView();
                }
            }
        }

        // Applies a scored result on the UI thread: it hides loading, posts the stop event, sets
        // the scores, saves the Evaluation row, refreshes the views and header, and then updates
        // the failure count that controls the check tool.
        private void successWork(Question question, RecordEvalResult evalResult) {
            hideLoading();
            EventManager.GetInstance().post(new EventConsts.RecordStopEvent());
            //更新分数
            if (question.answer == null) {
                question.answer = new Answer();
            }
            // With suggestScoreCalcType 2, the machine score is the mean of the word scores; for
            // example, word scores 4.0, 3.0 and 5.0 give 12.0 / 3 = 4.0. An empty word list gives
            // 0. Type 1 and any other value use the sentence score.
            if (1 == homework.suggestScoreCalcType) {
                question.answer.machineScore = evalResult.evalResult.sentenceScore;
            } else if (2 == homework.suggestScoreCalcType) {
                if (evalResult.evalResult.wordScores.size() > 0) {
                    double totalScore = 0;
                    for (WordScore wordScore : evalResult.evalResult.wordScores) {
                        totalScore += wordScore.score;
                    }
                    question.answer.machineScore = totalScore / evalResult.evalResult.wordScores.size();
                } else {
                    question.answer.machineScore = 0D;
                }
            } else {
                question.answer.machineScore = evalResult.evalResult.sentenceScore;
            }
            // In homework type 11, question types 6 and 1 become pass or fail. The Bezier-mapped
            // score times 20 must exceed 80: a mapped 5 gives 100 and passes (machine 5, suggest
            // 100), while a mapped 4 gives exactly 80 and fails (machine 0, suggest 0).
            if (11 == homework.type && (6 == question.type || 1 == question.type)) {
                int ret = homeworkManager.getBezierScore(question.answer.machineScore) * 20 > 80 ? 1 : 0;
                if (ret == 1) {
                    question.answer.machineScore = 5D;
                    question.answer.suggestScore = 100;
                } else {
                    question.answer.machineScore = 0D;
                    question.answer.suggestScore = 0;
                }
            }
            // iflyScore always keeps the raw sentence score, even when machineScore was averaged
            // or forced above. These values, together with nativeEvalType, are what
            // insertEvaluation writes to SQLite.
            question.answer.iflyScore = evalResult.evalResult.sentenceScore;
            question.answer.wordScores = evalResult.evalResult.wordScores;
            question.nativeEvalType = evalResult.mode;
            insertEvaluation(question);
            if (hwBaseQuestionViewPagerAdapter != null) {
                hwBaseQuestionViewPagerAdapter.updateForeignView(question);
            }
            // The finished temp recording becomes the answer file, and updateViewToComplete is
            // then called with auto-play on. It can play back this file or the original audio,
            // depending on the score.
            question.answerFilePath = question.answerTempFilePath;
            updateViewToComplete(true, question);
            updateHeadView();
            // A non-zero score resets the failure count and hides the check tool. A zero score
            // counts as another failure, so the threshold check below can show the tool and expand
            // it.
            if (question.answer.machineScore != 0D) {
                question.nativeEvalFailTimes = 0;
                hideCheckToolView();
            } else {
                question.nativeEvalFailTimes++;
            }
            if (question.nativeEvalFailTimes >= question.resolveHwConfig().evalFailTimesToShowCheckTool) {
                showCheckToolView();
            }
            if (question.answer.machineScore == 0D) {
                if (checkToolVisible) {
                    expandCheckToolView();
                }
            }
        }

        @Override
        public void onSuccess(RecordEvalResult result) {
            // A result with mode 0 carries no scores here. Only the audio file is kept and the
            // complete view is shown, with no Evaluation row saved and no change to the failure
            // count.
            if (result.mode == 0) {
                ThreadUtils.getCachedPool().execute(() -> {
                    Question question = currentRecordQuestion;
                    // When the question has a dubConfig and speed change has never failed on this
                    // device, the recording is rewritten at dubConfig.speedRate. The temp file is
                    // first copied to path + ".aac" and used as the source, so the output can
                    // overwrite the original path. The copy is then deleted.
                    if (question.dubConfig != null && isSupportedChangeSpeed()) {
                        String speedTempFileName = question.answerTempFilePath + ".aac";
                        CommonUtils.copyFile(question.answerTempFilePath, speedTempFileName);
                        try {
                            mediaManager.changeAudioSpeedRate(speedTempFileName, question.answerTempFilePath, (float) question.dubConfig.speedRate);
                            FileUtils.delete(speedTempFileName);
                        } catch (Exception e) {
                            // A failed speed change is stored in the perpetual preference, so
                            // isSupportedChangeSpeed returns false for every later recording. The
                            // error is then sent to onFailure on the UI thread, and the thread
                            // stops before any score is applied.
                            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "AUDIO_SPEED_CHANGE_FAIL", true);
                            FileUtils.delete(speedTempFileName);
                            runOnUiThread(() -> onFailure(new RecordEvalError((byte) 0, (byte) 2, Utils.getApp().getString(R.string.st_string_id421))));
                            return;
                        }
                    }
                    runOnUiThread(() -> {
                        hideLoading();
                        question.answerFilePath = question.answerTempFilePath;
                        updateViewToComplete(true, question);
                        updateHeadView();
                    });
                });
            } else {
                // For scored modes, the optional speed change runs the same way off the UI thread.
                // Only the score and view updates are posted back to the UI thread through
                // successWork.
                ThreadUtils.getCachedPool().execute(() -> {
                    Question question = currentRecordQuestion;
                    if (question.dubConfig != null && isSupportedChangeSpeed()) {
                        String speedTempFileName = question.answerTempFilePath + ".aac";
                        CommonUtils.copyFile(question.answerTempFilePath, speedTempFileName);
                        try {
                            mediaManager.changeAudioSpeedRate(speedTempFileName, question.answerTempFilePath, (float) question.dubConfig.speedRate);
                            FileUtils.delete(speedTempFileName);
                        } catch (Exception e) {
                            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "AUDIO_SPEED_CHANGE_FAIL", true);
                            FileUtils.delete(speedTempFileName);
                            runOnUiThread(() -> onFailure(new RecordEvalError(result.mode, (byte) 1, Utils.getApp().getString(R.string.st_string_id421))));
                            return;
                        }
                    }
                    runOnUiThread(() -> {
                        // A rejected evaluation still goes through successWork with its scores;
                        // the rejection text is only shown as a short toast first.
                        if (result.evalResult.isRejected) {
                            ToastUtils.showShort(result.evalResult.rejectText);
                        }
                        successWork(currentRecordQuestion, result);
                    });
                    // Marks that a question succeeded after at least one evaluation type had been
                    // forbidden for it. This runs on the pool thread, right after the UI work is
                    // posted.
                    if (question.forbiddenEvalTypes.size() > 0 && !question.hasRecordEvalSuccessSwitch) {
                        question.hasRecordEvalSuccessSwitch = true;
                    }
                });
            }
        }
    };


    /**
     * Intents carry no extras: the homework is handed over through the HomeworkManager singleton.
     * This builder clears the student homework, so onCreate creates a new local record for a book
     * exercise.
     */
    public static Intent GetBookExerciseIntent(Context context, Class<?> cls, Homework homework) {
        Intent intent = new Intent(context, cls);
        HomeworkManager.GetInstance(context).setHomework(homework);
        HomeworkManager.GetInstance(context).setStudentHomework(null);
        return intent;
    }

    /**
     * Stores both the homework data and the student's existing record in HomeworkManager for the
     * launched screen's onCreate to read. Passing a null hw has the same effect as
     * GetBookExerciseIntent.
     */
    public static Intent GetHomeworkIntent(Context context, Class<?> cls, StudentHomework hw, Homework homeworkData) {
        Intent intent = new Intent(context, cls);
        HomeworkManager.GetInstance(context).setHomework(homeworkData);
        HomeworkManager.GetInstance(context).setStudentHomework(hw);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化数据
        homeworkManager = HomeworkManager.GetInstance(this);
        mediaManager = MediaManager.GetInstance(getApplicationContext());
        uploadFileManager = UploadFileManager.getInstance();
        sqliteManager = SqliteManager.GetInstance(this);
        animManager = AnimManager.GetInstance();
        recordEvalManager = RecordEvalManager.GetInstance(this);

        homework = homeworkManager.getHomework();

        // Subclasses should call checkGotoTabFlag after super.onCreate, because none of the setup
        // below has run when homework is null.
        if (homework == null) {
            //记得在入口至少调用一次homeworkManager.setHomework()
            gotoTagFlag = true;
            return;
        }
        // initHomeworkIndex moves HomeworkManager to the first topic, except for homework type 16
        // or a homework without topics.
        curExerciseMode = homework.curTypeAndMode;
        gotoExerciseMode = homework.gotoModeTypeAndMode;
        initHomeworkIndex();

        //初始化作业完成情况
        studentHomework = homeworkManager.getStudentHomework();
        //若为做过的学生作业,则修正canSubmit
        if (studentHomework == null) {
            // With no stored record, a new one is built with status 1 (the status that the other
            // methods treat as answering) and localFromType 2. Its id is taken from the logged-in
            // student's id.
            studentHomework = new StudentHomework();
            studentHomework.id = StudentManager.GetInstance().getStudentInfoResponse().student.id;
            studentHomework.status = 1;
            studentHomework.type = homework.type;
            studentHomework.localFromType = (byte) 2;
            canSubmit = curExerciseMode != null && (curExerciseMode.mode == 4
                    || curExerciseMode.mode == 2);
            homeworkManager.setStudentHomework(studentHomework);
        } else {
            // For a record that already exists, submitting is allowed only while its status is 1.
            canSubmit = studentHomework.status == 1;
        }
        // 若作业的完成状态为已完成,则不进入耳朵训练模式
        isTrainEarMode = studentHomework.mode == 1
                && studentHomework.status == 1
                && studentHomework.localFromType != 2;
        // Ear-training mode needs studentHomework.mode 1 and status 1, and it is never used for
        // the new local records made above (localFromType 2). The key is stored once, for
        // showTrainEarDialog's play counter.
        if (isTrainEarMode) {
            trainEarHwIdKey = homeworkManager.generateEarHwKey(studentHomework);
        }
        // The study-time key is set before the clear, so clear applies to this homework's key.
        // Homework types 11 and 16 are not cached, so their recorded time starts from zero on each
        // entry.
        if (enableStudyTimeStat()) {
            StudyTimeStatUtils.setKey(generateStudyTimeKey());
            if (!enableStudyTimeCache()) {
                StudyTimeStatUtils.clear();
            }
        }
        //若为新作业,则对题目初始化
        if (studentHomework.status == 1 && !DataUtils.isListEmpty(homework.topics)) {
            // Only in answering state: answer types 1 and 3 get an audio path, type 2 a video path
            // and type 8 an image path. Other types keep whatever path they had. setWordScore then
            // restores or resets scores.
            for (Topic topic : homework.topics) {
                for (Question question : topic.questions) {
                    if (question.answerType == 1
                            || question.answerType == 3) {
                        question.answerFilePath = homeworkManager.getAnswerAudioRecordPath(topic, question);
                    } else if (question.answerType == 2) {
                        question.answerFilePath = homeworkManager.getAnswerVideoRecordPath(topic, question);
                    } else if (question.answerType == 8) {
                        question.answerFilePath = homeworkManager.getAnswerImagePath(topic, question);
                    }
                }
            }
            setWordScore(homework);
        }
    }

    /**
     * Returns true when the caller should stop its own setup, because the tab screen has been
     * started and this activity is finishing.
     */
    protected boolean checkGotoTabFlag() {
        if (gotoTagFlag) {
            TabActivity.Start(this);
            finish();
        }
        return gotoTagFlag;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so the deferred dialog appears only
        // once. It is shown as a repeat showing (isFirstIn false).
        if (showEarDialogOnResume) {
            showEarDialogOnResume = false;
            showTrainEarDialog(earDialogListener, false);
        }
        if (enableStudyTimeStat()) {
            StudyTimeStatUtils.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enableStudyTimeStat()) {
            StudyTimeStatUtils.onPause();
        }
    }

    /**
     * Study time is counted only for answering screens (status 1). The cover, detail, redo,
     * report, video-recording, video-picker and preview screens in the list are excluded even when
     * they extend this class.
     */
    private boolean enableStudyTimeStat() {
        return !(this instanceof BaseBookPreviewActivity)
                && !(this instanceof HwCoverActivity)
                && !(this instanceof HwDetailActivity)
                && !(this instanceof HwRecordVideoActivity)
                && !(this instanceof HwReDoActivity)
                && !(this instanceof HwReportActivity)
                && !(this instanceof TCVideoChooseActivity)
                && !(this instanceof TCVideoEditorActivity)
                && !(this instanceof VerticalVideoActivity)
                && studentHomework.status == 1;
    }

    /**
     * Study time is kept across visits only when stats are enabled and the homework type is
     * neither 11 nor 16.
     */
    private boolean enableStudyTimeCache() {
        return enableStudyTimeStat()
                && homeworkManager.getHomework().type != 11
                && homeworkManager.getHomework().type != 16;
    }

    /**
     * Local book exercises are keyed by lesson and server homework by student-homework id. For
     * example, lesson 12 gives "STUDY_TIME_lesson12" and student homework 345 gives
     * "STUDY_TIME_studentHw345".
     */
    private String generateStudyTimeKey() {
        Homework homework = homeworkManager.getHomework();
        if (studentHomework.resolveIsFromLocalBook()) {
            return "STUDY_TIME_lesson" + homework.lessonId;
        } else {
            return "STUDY_TIME_studentHw" + studentHomework.id;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pending homework check is cancelled when the screen stops, so its onPostExecute
        // cannot start a submission.
        if (checkHwAsyncTask != null) {
            checkHwAsyncTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animManager.clean();
        // An upload still running when the screen is destroyed gives up its busy flag. It is kept
        // through a stop, so a return cannot start a second submit alongside the first.
        if (isUploading) {
            if (getRightTextView() != null) {
                getRightTextView().setClickable(true);
            }
            isUploading = false;
        }
    }


    /**
     * Cancels uploads and stops audio before finishing, so nothing keeps running for this homework
     * after the screen closes.
     */
    protected void handleFinish() {
        uploadFileManager.cancel();
        mediaManager.stopPlayAudio();
        finish();
    }

    /**
     * ************************************************** 作业相关 **************************************************
     */
    /**
     * 表明跳转到第几节 第几题
     */
    protected void initHomeworkIndex() {
        // Homework type 16 and a homework without topics leave HomeworkManager's current position
        // unchanged.
        if (homework.type == 16) {
            return;
        }
        if (DataUtils.isListEmpty(homework.topics)) {
            return;
        }
        homeworkManager.gotoTopic(0, true);
    }

    /**
     * 设置wordScore
     *
     * @param homework
     */
    protected void setWordScore(Homework homework) {
        // Runs only for new answering-state homework. It rebuilds each question's score state from
        // the SQLite Evaluation rows saved by insertEvaluation.
        if (homework.topics == null || homework.topics.size() <= 0) {
            return;
        }
        for (Topic topic : homework.topics) {
            if (topic.questions == null || topic.questions.size() <= 0) {
                continue;
            }
            for (Question question : topic.questions) {
                // Each question's failure count starts at zero, so the check tool's threshold
                // applies to this session only.
                question.nativeEvalFailTimes = 0;
                // For rejected homework, all scores and the skipped flag are cleared. Question
                // types 7, 5, 9, 8 and 11 get a fresh Answer, which also drops their given
                // answers. A saved Evaluation row found below still fills the scores back in.
                if (studentHomework.isRejected) {
                    if (question.answer != null) {
                        question.answer.score = null;
                        question.answer.wordScores = null;
                        question.answer.iflyScore = null;
                        question.answer.machineScore = null;
                        question.answer.suggestScore = null;
                        question.answer.isSkipped = false;
                        if (question.type == 7
                                || question.type == 5
                                || question.type == 9
                                || question.type == 8
                                || question.type == 11) {
                            question.answer = new Answer();
                        }
                    }
                }
                // Homework type 11 always starts over. Answers are reset as above, fill-blank
                // candidates and split positions are cleared, and for question types 1 and 6 the
                // Evaluation row and recording file are deleted. The continue skips the SQLite
                // restore.
                if (11 == homework.type) {

                    if (question.answer != null) {
                        question.answer.score = null;
                        question.answer.wordScores = null;
                        question.answer.iflyScore = null;
                        question.answer.machineScore = null;
                        question.answer.suggestScore = null;
                        question.answer.isSkipped = false;
                        if (question.type == 7
                                || question.type == 5
                                || question.type == 9
                                || question.type == 8
                                || question.type == 11) {
                            question.answer = new Answer();
                        }
                        if (question.type == 7 && question.fillBlankData != null) {
                            question.fillBlankData.candidatesAtBlank = null;
                            if (question.fillBlankData.splitResults != null && question.fillBlankData.splitResults.size() > 0) {
                                for (SplitResult splitResult : question.fillBlankData.splitResults) {
                                    // -1 marks a split as having no filled candidate; the two
                                    // indexes go back to 0.
                                    splitResult.filledCandidateIdx = -1;
                                    splitResult.originIndex = 0;
                                    splitResult.noEnterIndex = 0;
                                }
                            }

                        }
                    }
                    if (question.type == 1
                            || question.type == 6) {
                        sqliteManager.deleteEvaluation(homework.id, studentHomework.id, homework.lessonId,
                                question.id);
                        FileUtils.delete(question.answerFilePath);
                    }
                    continue;
                }
                // The Evaluation row is looked up by homework, student homework, lesson and
                // question. A missing row leaves the question as it is.
                Evaluation evaluation = sqliteManager.getEvaluation(homeworkManager.getHomework().id, studentHomework.id,
                        homeworkManager.getHomework().lessonId, question.id);
                if (evaluation != null) {
                    if (question.answer == null) {
                        question.answer = new Answer();
                    }
                    if (evaluation.getTeacherScore() != null) { //设置老师分数,当存在时
                        question.answer.score = evaluation.getTeacherScore();
                    }
                    String list = evaluation.getWordScoreList();
                    // Word scores and iflyScore are restored only when both a saved score and a
                    // non-empty word list exist. machineScore is then recomputed with the same
                    // suggestScoreCalcType rules as successWork, so the restored value matches a
                    // live result.
                    if (evaluation.getIflyScore() != null && StringUtils.isNotEmpty(list)) {
                        question.answer.wordScores = getWordScoreList(list);
                        question.answer.iflyScore = evaluation.getIflyScore();
                        if (1 == homework.suggestScoreCalcType) {
                            question.answer.machineScore = question.answer.iflyScore;
                        } else if (2 == homework.suggestScoreCalcType) {
                            if (question.answer.wordScores != null && question.answer.wordScores.size() > 0) {
                                double totalScore = 0;
                                for (WordScore wordScore : question.answer.wordScores) {
                                    totalScore += wordScore.score;
                                }
                                question.answer.machineScore = totalScore / question.answer.wordScores.size();
                            } else {
                                question.answer.machineScore = 0D;
                            }
                        } else {
                            question.answer.machineScore = question.answer.iflyScore;
                        }
                    }

                    if (evaluation.getEvalType() != null) {
                        question.nativeEvalType = evaluation.getEvalType();
                    }

                    if (evaluation.getIsSkipped() != null) {
                        question.answer.isSkipped = evaluation.getIsSkipped();
                    }

                }
            }

        }
    }

    /**
     * 根据保存的评测数据生成相应分数
     */
    private List<WordScore> getWordScoreList(String wordScoreListStr) {
        // Parses the array written by getEvaluatedStr, for example [{"word":"cat","score":4.5}].
        // If parsing fails, the entries read before the failure are returned and the error is
        // logged.
        List<WordScore> wordScores = new ArrayList<WordScore>();
        try {
            JSONArray objArr = new JSONArray(wordScoreListStr);
            for (int i = 0; i < objArr.length(); i++) {
                JSONObject obj = (JSONObject) objArr.get(i);
                WordScore wordScore = new WordScore();
                wordScore.score = obj.getDouble("score");
                wordScore.word = obj.getString("word");
                wordScores.add(wordScore);
            }
        } catch (Exception e) {
            Log.e("HwBaseActivity", e.getMessage());
        }
        return wordScores;
    }

    /**
     * 显示耳朵训练dialog
     */
    protected void showTrainEarDialog(TrainEarDialog.EarDialogListener earDialogListener, boolean isFirstIn) {
        // A repeat request while the screen is stopped is deferred to onResume. The first showing
        // is attempted even when stopped, and the IllegalStateException that a state-loss show can
        // raise is caught below.
        if (!isFirstIn && activityState == ActivityState.STOP) {
            this.earDialogListener = earDialogListener;
            showEarDialogOnResume = true;
            return;
        }
        TrainEarDialog dialog = new TrainEarDialog();
        Bundle bundle = new Bundle();
        // With listenRepeatTimes 3 and a stored play count of 1, the dialog gets count 2 and
        // status 0 on first entry or 1 on a repeat. Once the count reaches 3, it gets the full 3
        // and status 2.
        int playCount = DataUtils.GetPreference(this, "com_tiantian_student", trainEarHwIdKey, 0);
        if (playCount >= homework.listenRepeatTimes) {
            bundle.putInt("INTENT_COUNT", homework.listenRepeatTimes);
            bundle.putInt("INTENT_STATUS", 2);
        } else {
            bundle.putInt("INTENT_COUNT", homework.listenRepeatTimes - playCount);
            bundle.putInt("INTENT_STATUS",
                    isFirstIn ? 0 : 1);
        }
        // Without hwConfig the auto-play flag is 1; otherwise hwConfig.listenRepeat is passed
        // through.
        bundle.putInt("INTENT_ISAUTOPLAY",
                homework.hwConfig == null ? 1 : homework.hwConfig.listenRepeat);

        dialog.setArguments(bundle);
        dialog.setEarDialogListener(earDialogListener);
        dialog.setCancelable(false);
        // The dialog is not cancellable and is not shown once the activity is destroyed.
        if (!isDestroyedCompatible()) {
            try {
                dialog.show(getSupportFragmentManager(), "");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ************************************************** 录音 **************************************************
     */
    /**
     * 录制音频 触发事件,传入需要录音的question
     */
    public void recordEvent(View v, Question question) {
        // The mask goes up before anything else, so the screen is blocked from the first tap.
        if (question == null) {
            return;
        }
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            maskView.bringToFront();
        }
        // The button is disabled for one second to absorb double taps that would start and stop a
        // recording at once.
        recordImageView.setEnabled(false);
        v.postDelayed(() -> recordImageView.setEnabled(true), 1000);

        mediaManager.stopPlayAudio();
        // The selected state is the toggle. Selecting it starts recording; deselecting it stops
        // recording and triggers evaluation.
        recordImageView.setSelected(!recordImageView.isSelected());
        if (recordImageView.isSelected()) {
            startRecordEvent(question);
        } else {
            stopRecord(question);
        }

    }

    private void startRecordEvent(final Question question) {
        if (videoView != null) {
            videoView.pauseVideo();
        }
        initRecordData(question);
        // Recording starts 500 ms after the tap, once the audio stopped above has ended, and only
        // after the record-audio permission is granted. If the permission is refused, the button
        // is deselected.
        new Handler().postDelayed(() -> {
            getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    recordImageView.setSelected(true);
                    startRecord(question);
                }

                @Override
                public void onPermissionFailed(int requestCode) {
                    recordImageView.setSelected(false);
                }
            });
        }, 500);
    }

    /**
     * 播放录音事件
     *
     * @param question
     */
    public void playAnswerEvent(Question question) {
        // Plays the student's answer only when an answer path exists and the file is on disk.
        if (getAnswerAudioPath(question) != null) {
            mediaManager.stopPlayAudio();
            final File file = new File(getAnswerAudioPath(question));
            if (file.exists()) {
                playRecord(playAnswerImageView, question);
            }
        }
    }

    /**
     * 播放录音
     */
    protected void playRecord(ImageView img, Question question) {

        // Any playing video is paused first, so the answer audio plays alone.
        playAudioType = PLAY_ANSWER;
        //播放之前先暂停视频
        if (videoView != null) {
            videoView.pauseVideo();
        }
        if (getAnswerAudioPath(question) != null) {
            mediaManager.startPlayAudio(getAnswerAudioPath(question));
            animManager.startAnim(img, R.drawable.btn_hw_answer, R.drawable.anim_playanswer);
        }
    }

    /**
     * 播放原音
     */
    protected void playOriginalQuestion() {
        // hwConfig.play 3 turns original-audio playback off entirely.
        if (homeworkManager.getHomework().hwConfig != null && homeworkManager.getHomework().hwConfig.play == 3) {
            return;
        }
        playAudioType = PLAY_QUESTION;
        final Handler handler = new Handler();
        // The handler belongs to the calling thread, so the background thread only schedules the
        // call: playback starts on the caller's thread after 50 ms.
        new Thread(() -> handler.postDelayed(
                () -> mediaManager.startPlayAudio(homeworkManager.getCurrentQuestionAudioPath()), 50)).start();
    }

    protected String getAnswerAudioPath(Question question) {
        // In answering state (status 1), the path is the local recording. Otherwise it is the
        // download path for the answer's media URL, or null when the question has no answer.
        if (studentHomework.status == 1) {
            return homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);
        }

        if (question.answer != null) {
            return homeworkManager.getDownloadSavePath(question.answer.mediaUrl);
        }
        return null;
    }

    /**
     * 对录音数据初始化
     */
    public void initRecordData(Question question) {
        //初始化所有相关分数
        if (question.answer != null) {
            question.answer.score = null;
            question.answer.machineScore = null;
            question.answer.iflyScore = null;
            question.answer.wordScores = null;
            question.answer.suggestScore = null;
            question.answer.isSkipped = false;
        }
        //若存在之前录音则删除文件
        File f = new File(homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id));
        // Clears the question's previous scores, recording file and Evaluation row before a new
        // take. The header is refreshed because the finished count can drop.
        if (f.exists()) {
            f.delete();
        }
        updateHeadView();
        sqliteManager.deleteEvaluation(homework.id, studentHomework.id, homework.lessonId, question.id);
    }

    /**
     * 开始录音
     */
    protected void startRecord(Question question) {
        // The temp path is the same as the final recording path; successWork and onSuccess copy it
        // into answerFilePath once evaluation ends.
        currentRecordQuestion = question;
        question.answerTempFilePath = homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);
        question.nativeEvalType = question.resolveRealEvalType(question.resolveHwConfig());
        // Question and student-homework ids are attached as extra data only when the question has
        // evaluation content and no extra data yet. Existing extra data is left untouched.
        if(question.evalContent != null && question.evalContent.extraData == null){
            question.evalContent.extraData = new HashMap<>();
            question.evalContent.extraData.put(EvalContent.KEY_QUESTION_ID, "" + question.id);
            question.evalContent.extraData.put(EvalContent.KEY_STUDENT_HW_ID, "" + studentHomework.id);
        }
        // The evaluation type is resolved from the homework config each time, so types added to
        // forbiddenEvalTypes after a failure are taken into account.
        recordEvalManager.startEvalRecord(question.nativeEvalType, question.evalContent, question.answerTempFilePath, null, recordEvalListener);
    }

    private void postRecordStartEvent(Question question) {
        EventConsts.RecordStartEvent event = new EventConsts.RecordStartEvent();
        event.setData(question);
        EventManager.GetInstance().post(event);
    }

    /**
     * 暂停录音
     */
    protected void stopRecord(Question question) {
        animManager.stopAnim();
        EventManager.GetInstance().post(new EventConsts.RecordStopEvent());

        // The loading message depends on the manager's current mode. It stays up until onSuccess
        // or onFailure hides it.
        if(recordEvalManager.getMode() == 0){
            showLoading(Utils.getApp().getString(R.string.st_string_id425), STYLE_TRANSPARENT);
        }else {
            showLoading(Utils.getApp().getString(R.string.st_string_id426), STYLE_TRANSPARENT);
        }
        recordEvalManager.stopEvalRecord();
    }

    /**
     * 是否支持调速
     */
    protected boolean isSupportedChangeSpeed() {
        // False for good once a speed change has failed and saved AUDIO_SPEED_CHANGE_FAIL in the
        // perpetual preferences.
        return !DataUtils.GetPreference(this, "com_tiantian_student_perpetual", "AUDIO_SPEED_CHANGE_FAIL", false);
    }

    /**
     * 插入本地evaluation
     */
    protected void insertEvaluation(Question question) {
        // Requires question.answer to be non-null. Each call writes a full row with the raw
        // iflyScore, the serialized word scores, the evaluation type and the skipped flag.
        Evaluation evaluation = new Evaluation();
        evaluation.setHomeworkId(homeworkManager.getHomework().id);
        evaluation.setStudentHomeworkId(studentHomework.id);
        evaluation.setLessonId(homework.lessonId);
        evaluation.setQuestionId(question.id);
        evaluation.setIflyScore(question.answer.iflyScore);
        evaluation.setWordScoreList(getEvaluatedStr(question));
        evaluation.setEvalType(question.nativeEvalType);
        evaluation.setIsSkipped(question.answer.isSkipped);
        sqliteManager.insertEvaluation(evaluation);
    }

    /**
     * 默认获取wordScoreJsonArray的String
     *
     * @return
     */
    protected String getEvaluatedStr(Question question) {
        JSONArray objArr = new JSONArray();
        //没有分数,直接返回空
        if (question.answer.isSkipped && question.answer.wordScores == null) {
            return objArr.toString();
        }
        int len = question.answer.wordScores.size();
        for (int i = 0; i < len; ++i) {
            JSONObject obj;
            try {
                obj = new JSONObject();
                obj.put("word", question.answer.wordScores.get(i).word);
                obj.put("score", question.answer.wordScores.get(i).score);
                objArr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return objArr.toString();
    }


    /**
     * ************************************************** 作业View **************************************************
     */
    /**
     * 更新头部View
     */
    public void updateHeadView() {
        // In answering state or exercise mode 4, the title shows the finished count, for example 3
        // of 10 questions as the title text followed by "3/10". Otherwise it shows the total
        // question count through a format string.
        if (studentHomework.status == 1
                || (curExerciseMode != null && curExerciseMode.mode == 4)
                ) {
            getFinishCount(finishCount -> {
                hideLoading();
                setTitle(Utils.getApp().getString(R.string.st_string_id427) + finishCount + "/"
                        + homeworkManager.getQuestionCount());
                //根据是否做完作业，来设置图标的状态
                if (homework.type == 4) {
                    // Homework type 4 uses the right image button: blue and clickable only once
                    // every question is finished.
                    if (finishCount >= homeworkManager.getQuestionCount()) {
                        getRightBtn().setImageResource(R.drawable.btn_previews_blue);
                        getRightBtn().setClickable(true);
                    } else {
                        getRightBtn().setImageResource(R.drawable.btn_previews_gray);
                    }
                } else if (canSubmit) {
                    getRightTextView().setTextColor(getResources().getColor(R.color.white));
                    // A local book exercise can be submitted after one finished question. Other
                    // homework needs every question finished before the submit text turns blue and
                    // clickable.
                    if (studentHomework.resolveIsFromLocalBook()) {
                        if (finishCount >= 1) {
                            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                            getRightTextView().setClickable(true);
                        } else {
                            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                            getRightTextView().setClickable(false);
                        }
                    } else {
                        if (finishCount >= homeworkManager.getQuestionCount()) {
                            getRightTextView().setClickable(true);
                            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                        } else {
                            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                        }
                    }
                }
            });
        } else { //提交完成或老师打分
            setTitle(String.format(Utils.getApp().getString(R.string.st_string_id428), homeworkManager.getQuestionCount()));
        }

    }

    /**
     * 获取完成的个数 (耗时任务开线程,主线程回调)
     */
    protected void getFinishCount(final GetFinishCountListener listener) {
        // The count runs on a pool thread, and the result is posted to the main looper, so the
        // listener can touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.getCachedPool().execute(() -> {
            final int finishCount = homeworkManager.getFinishCount();
            handler.post(() -> listener.onSuccess(finishCount));
        });

    }

    /**
     * 更新录音View
     */
    public void updateRecordView(Question question) {
        // In answering state, the question's answered state picks the complete or wait view. In
        // review state, the complete view is always used, without auto-play.
        if (studentHomework.status == 1) {
            //答题模式
            if (question.resolveQuestionAnswered()) {
                updateViewToComplete(false, question);
            } else {
                updateViewToWait(question);
            }
        } else {
            //解析模式
            updateViewToComplete(false, question);
        }

    }

    /**
     * 更新录音view到等待状态
     */
    protected void updateViewToWait(Question question) {
        isRecording = false;
        animManager.stopAnim();
        prevBtn.setClickable(true);
        nextBtn.setClickable(true);
        recordImageView.setSelected(false);
        recordImageView.setImageResource(R.drawable.ic_record);
        recordImageView.setVisibility(View.VISIBLE);
        if(recordEncourageContainer != null){
            recordEncourageContainer.setVisibility(View.GONE);
        }
        if (recordProgressBar != null) {
            recordProgressBar.setVisibility(View.GONE);
        }
        if (recordProgressTextView != null) {
            recordProgressTextView.setVisibility(View.GONE);
        }
        playAnswerImageView.setSelected(false);
        playAnswerImageView.setClickable(false);
        // A skipped question shows a red "!" and the skip tag instead of a score image.
        if (question.answer != null && question.answer.isSkipped) {
            skipQuestionTagIv.setVisibility(View.VISIBLE);
            scoreImageView.setVisibility(View.GONE);
            scoreTextView.setText("!");
            scoreTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            scoreContentTextView.setText("");
        } else {
            skipQuestionTagIv.setVisibility(View.GONE);
            if (1 == homework.studentScoreShowType) {
                scoreImageView.setImageResource(R.drawable.img_score_1);
                scoreImageView.setVisibility(View.VISIBLE);
                scoreTextView.setText("");
                scoreContentTextView.setText("");
            } else {
                scoreImageView.setVisibility(View.GONE);
                scoreContentTextView.setText("");
                scoreTextView.setText("");
            }
        }
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
        if (kdxfTextView != null) {
            kdxfTextView.setVisibility(View.INVISIBLE);
        }
        if (hwBaseQuestionViewPagerAdapter != null) {
            hwBaseQuestionViewPagerAdapter.updateForeignView(question);
        }

        // The recording-length text is hidden here for every homework type except 4.
        if (homework.type != 4) {
            if (recordLengthTextView != null) {
                recordLengthTextView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 更新录音View到录音状态
     */
    protected void updateViewToRecording(Question question) {
        isRecording = true;
        prevBtn.setClickable(false);
        nextBtn.setClickable(false);
        recordImageView.setSelected(true);
        if(recordEncourageContainer != null){
            recordEncourageContainer.setVisibility(View.GONE);
        }
        animManager.startAnim(recordImageView, R.drawable.ic_record, R.drawable.anim_recording);
        // For homework type 4, the record button is replaced by the circular progress bar and its
        // text, so those two views must be set for that type.
        if (homework.type == 4) {
            recordImageView.setVisibility(View.GONE);
            recordProgressBar.setVisibility(View.VISIBLE);
            recordProgressTextView.setVisibility(View.VISIBLE);
        }
        playAnswerImageView.setSelected(false);
        playAnswerImageView.setClickable(false);
        scoreContentTextView.setText("");
        scoreTextView.setText("");
        if (1 == homework.studentScoreShowType) {
            scoreImageView.setVisibility(View.VISIBLE);
        }
        scoreImageView.setImageResource(R.drawable.img_score_1);
        skipQuestionTagIv.setVisibility(View.GONE);
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            maskView.bringToFront();
        }
        if (hwBaseQuestionViewPagerAdapter != null) {
            hwBaseQuestionViewPagerAdapter.updateForeignView(question);
        }

        // The evaluation label is visible only when the manager's mode is not 0.
        if (kdxfTextView != null) {
            if (recordEvalManager.getMode() != 0) {
                kdxfTextView.setVisibility(View.VISIBLE);
            } else {
                kdxfTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (homework.type != 4) {
            if (recordLengthTextView != null) {
                recordLengthTextView.setVisibility(View.VISIBLE);
                recordLengthTextView.setText("");
            }
        }

        // The expanded check-tool panel is folded while recording, and its buttons ignore taps
        // until isRecording is cleared.
        if (checkToolExpand) {
            foldCheckToolView();
        }
    }

    /**
     * 更新录音view到完成状态
     */
    protected void updateViewToComplete(boolean isAutoPlay, Question question) {
        isRecording = false;
        prevBtn.setClickable(true);
        nextBtn.setClickable(true);
        // The play-answer button is enabled only when the answer file exists, for either the local
        // recording or the downloaded answer.
        if (getAnswerAudioPath(question) != null) {
            if (new File(getAnswerAudioPath(question)).exists()) {
                playAnswerImageView.setSelected(true);
                playAnswerImageView.setClickable(true);
            } else {
                playAnswerImageView.setSelected(false);
                playAnswerImageView.setClickable(false);
            }
        } else {
            playAnswerImageView.setSelected(false);
            playAnswerImageView.setClickable(false);
        }

        // In review state (status not 1), the record button is hidden, so the answer cannot be
        // re-recorded.
        if (studentHomework.status == 1) {
            recordImageView.setSelected(false);
            recordImageView.setImageResource(R.drawable.ic_record);
            recordImageView.setVisibility(View.VISIBLE);
        } else {
            recordImageView.setVisibility(View.GONE);
        }
        if(recordEncourageContainer != null){
            recordEncourageContainer.setVisibility(View.GONE);
        }
        if (recordProgressBar != null) {
            recordProgressBar.setVisibility(View.GONE);
        }
        if (recordProgressTextView != null) {
            recordProgressTextView.setVisibility(View.GONE);
        }

        boolean hasSkipped = false;
        if (question.answer != null && question.answer.isSkipped) {
            hasSkipped = true;
        }
        skipQuestionTagIv.setVisibility(hasSkipped ? View.VISIBLE : View.GONE);

        //分数显示
        if (1 == homework.studentScoreShowType) {
            // With score show type 1, the number and image come from updateScoreView; an unscored
            // answer shows either the red skip mark or the empty score image.
            scoreImageView.setVisibility(View.VISIBLE);
            scoreContentTextView.setText("");
            if (question.answer != null
                    && (question.answer.score != null || question.answer.machineScore != null)) {
                scoreTextView.setTextColor(Color.WHITE);
                updateScoreView(question, isAutoPlay);
            } else {
                if (hasSkipped) {
                    scoreImageView.setVisibility(View.GONE);
                    scoreTextView.setText("!");
                    scoreTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
                } else {
                    scoreTextView.setText("");
                    scoreImageView.setImageResource(R.drawable.img_score_1);
                }
            }
        } else {
            scoreImageView.setVisibility(View.GONE);
            if (hasSkipped) {
                scoreContentTextView.setText("");
                scoreTextView.setText("!");
                scoreTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            } else {
                scoreTextView.setText("");
                boolean isAnswerState = studentHomework.status == 1;
                // In answering state, the feedback animation plays only on auto-play after a fresh
                // recording. With no score it falls back to the "good" animation, and the comment
                // text falls back to "Good".
                if (isAnswerState) { //作答
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scoreContentTextView.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    if (isAutoPlay) {
                        if (question.answer != null && (question.answer.score != null || question.answer.machineScore != null)) {
                            showEvalFeedbackAnimation(question);
                        } else {
                            showEvalFeedbackAnimation("good.json");
                        }
                    }
                    if (question.answer != null
                            && (question.answer.score != null || question.answer.machineScore != null
                            || question.answer.suggestScore != null)) {
                        updateScoreCommentView(question);
                    } else {
                        scoreContentTextView.setText("Good");
                        scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_c));
                    }
                } else { // 解析
                    if (question.answer != null
                            && (question.answer.score != null || question.answer.machineScore != null
                            || question.answer.suggestScore != null)) {
                        updateScoreCommentView(question);
                    } else {
                        scoreContentTextView.setText("Good");
                        scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_c));
                    }
                }
            }
        }

        if (kdxfTextView != null) {
            kdxfTextView.setVisibility(View.INVISIBLE);
        }
        if (homework.type != 4) {
            if (recordLengthTextView != null) {
                recordLengthTextView.setVisibility(View.INVISIBLE);
            }
        }
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
        if (hwBaseQuestionViewPagerAdapter != null) {
            hwBaseQuestionViewPagerAdapter.updateForeignView(question);
        }

        if (homework.type == 1 && !homework.isCopyrightOfImage()) {
            hwBaseQuestionViewPagerAdapter.updateTopicImageView(question);
        }

        // Auto-play runs only while the activity is running, so a result that arrives in the
        // background plays nothing.
        if (isAutoPlay && activityState == ActivityState.RUN) {
            if (homework.type == 1 || homework.type == 6
                    || homework.type == 10) {
                if (homework.isCopyrightOfAudio()) {
                    if (question.canActuallyUseKDXF && question.enableAutoEvaluation
                            && homeworkManager.getEvalScore(question) * 20 > 60) {
                        playRecord(playAnswerImageView, question);
                    } else if (question.canActuallyUseKDXF && question.enableAutoEvaluation) {
                        playOriginalQuestion();
                    } else {
                        playRecord(playAnswerImageView, question);
                    }
                } else {
                    if (homework.crConfig.audioShowType == 2) {
                        if (question.canActuallyUseKDXF && question.enableAutoEvaluation
                                && homeworkManager.getEvalScore(question) * 20 > 60) {
                            playRecord(playAnswerImageView, question);
                        } else if (question.canActuallyUseKDXF && question.enableAutoEvaluation) {
                            playOriginalQuestion();
                        } else {
                            playRecord(playAnswerImageView, question);
                        }
                    } else {
                        playRecord(playAnswerImageView, question);
                    }
                }
            } else {
                playRecord(playAnswerImageView, question);
            }
        }
    }

    /**
     * 更新评分view
     */
    public void updateScoreView(Question question, boolean isAutoPlay) {
        // The score is on a 0 to 5 scale, and later sources override earlier ones: teacher score,
        // then suggestScore, then the Bezier-mapped machineScore. For example, suggestScore 70
        // gives 3.5.
        double score = 0;
        if (question.answer.machineScore != null) {
            score = homeworkManager.getBezierScore(question.answer.machineScore);
        }
        if (question.answer.suggestScore != null) { //answer.score 不存在 取suggestScore
            score = question.answer.suggestScore / 20.0;
        }
        if (question.answer.score != null) { //answer.score 存在 取代suggestScore
            score = question.answer.score / 20.0;
        }

        // With the default thresholds of 4.0 and 2.5, a score of 3.5 shows "70" with image 3, 4.5
        // shows "90" with image 4, and 2.0 shows image 2 with no number.
        double excellentThreshold = homework.iflyExcellentThreshold != null ? homework.iflyExcellentThreshold : 4.0;
        double goodThreshold = homework.iflyGoodThreshold != null ? homework.iflyGoodThreshold : 2.5;
        if (score >= excellentThreshold) {
            scoreTextView.setText(((int) (score * 20)) + "");
            scoreImageView.setImageResource(R.drawable.img_score_4);
        } else if (score < goodThreshold) {
            scoreImageView.setImageResource(R.drawable.img_score_2);
            scoreTextView.setText("");
            // A low score after a fresh recording shows the encouragement view for three seconds.
            if(isAutoPlay && recordEncourageContainer != null){
                recordEncourageContainer.setVisibility(View.VISIBLE);
                recordEncourageContainer.postDelayed(() -> recordEncourageContainer.setVisibility(View.GONE), 3000);
            }
        } else {
            scoreTextView.setText(((int) (score * 20)) + "");
            scoreImageView.setImageResource(R.drawable.img_score_3);
        }
    }

    private void updateScoreCommentView(Question question) {
        // Uses the same score priority as updateScoreView, then compares score times 20 with the
        // four ascending thresholds in studentScoreCommentThresholds, which needs at least four
        // entries. With thresholds 60, 70, 80 and 90, a score of 3.6 gives 72 and shows
        // "Excellent".
        double score = 0D;
        if (question.answer.machineScore != null) {
            score = homeworkManager.getBezierScore(question.answer.machineScore);
        }
        if (question.answer.suggestScore != null) { //answer.score 不存在 取suggestScore
            score = question.answer.suggestScore / 20.0D;
        }
        if (question.answer.score != null) { //answer.score 存在 取代suggestScore
            score = question.answer.score / 20.0D;
        }

        List<Integer> scoreRangeList = homework.studentScoreCommentThresholds;
        if (score * 20 < scoreRangeList.get(0)) {
            scoreContentTextView.setText("Try again");
            scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_c));
            return;
        }
        if (score * 20 < scoreRangeList.get(1)) {
            scoreContentTextView.setText("Great");
            scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_m));
            return;
        }
        if (score * 20 < scoreRangeList.get(2)) {
            scoreContentTextView.setText("Excellent");
            scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.yellow_n));
            return;
        }
        if (score * 20 < scoreRangeList.get(3)) {
            scoreContentTextView.setText("Amazing");
            scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.green_g));
            return;
        }
        scoreContentTextView.setText("Perfect");
        scoreContentTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_m));
    }

    /**
     * Picks the Lottie file with the same score priority and threshold bands as
     * updateScoreCommentView, so the animation matches the comment text.
     */
    private void showEvalFeedbackAnimation(Question question) {
        double score = 0D;
        if (question.answer.machineScore != null) {
            score = homeworkManager.getBezierScore(question.answer.machineScore);
        }
        if (question.answer.suggestScore != null) { //answer.score 不存在 取suggestScore
            score = question.answer.suggestScore / 20.0D;
        }
        if (question.answer.score != null) { //answer.score 存在 取代suggestScore
            score = question.answer.score / 20.0D;
        }
        String anim;

        List<Integer> scoreRangeList = homework.studentScoreCommentThresholds;
        if (score * 20 < scoreRangeList.get(0)) {
            anim = "tryagain.json";
        } else if (score * 20 < scoreRangeList.get(1)) {
            anim = "great.json";
        } else if (score * 20 < scoreRangeList.get(2)) {
            anim = "excellent.json";
        } else if (score * 20 < scoreRangeList.get(3)) {
            anim = "amazing.json";
        } else {
            anim = "perfect.json";
        }
        showEvalFeedbackAnimation(anim);
    }

    private void showEvalFeedbackAnimation(String anim){
        if (isDestroyedCompatible()) {
            return;
        }

        // The popup is 150 by 70 dp and anchored 40 dp left of and 152 dp above the record button.
        // It dismisses itself and drops its listeners when the animation ends.
        LottieAnimationView lottiePic = new LottieAnimationView(mActivity);
        lottiePic.setAnimation(anim);
        lottiePic.playAnimation();

        PopupWindow window = new PopupWindow(lottiePic, ViewUtils.dp2px(getApplicationContext(), 150), ViewUtils.dp2px(getApplicationContext(), 70), true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // Gives the window a non-null empty background so outside touches can dismiss it on older
        // platform versions.
        window.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        window.showAsDropDown(recordImageView, -ViewUtils.dp2px(getApplicationContext(), 40), -ViewUtils.dp2px(getApplicationContext(), 152));
        lottiePic.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottiePic.removeAllAnimatorListeners();
                window.dismiss();
            }
        });
    }

    protected void showCheckToolView() {
        // The listeners are bound only on the transition from hidden to visible; repeat calls
        // while visible return here.
        if (checkToolVisible) {
            return;
        }
        checkToolVisible = true;
        checkToolRl.setVisibility(View.VISIBLE);
        ImageView checkToolIv = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        checkToolRl.findViewById(R.id.check_button_container_ll);
        TextView skipQuestionTv = (TextView) checkToolRl.findViewById(R.id.skip_question_tv);
        TextView networkCheckTv = (TextView) checkToolRl.findViewById(R.id.network_check_tv);
        TextView feedbackTv = (TextView) checkToolRl.findViewById(R.id.feedback_tv);

        // Skipping is ignored during recording and within one second of the previous tap. After
        // confirmation, currentRecordQuestion is marked skipped, all its scores are cleared, its
        // failure count is reset and the result is saved.
        skipQuestionTv.setOnClickListener(v -> {
            if (isRecording) {
                return;
            }
            if (ViewUtils.isFastClick(1000)) {
                return;
            }
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id430), true, v1 -> {
                // 跳题 分数置为空
                if (currentRecordQuestion.answer == null) {
                    currentRecordQuestion.answer = new Answer();
                }
                // On the last question, the complete view and header are refreshed and the tool is
                // hidden. Otherwise the next button is clicked programmatically, so navigation
                // runs through the subclass's own handler.
                currentRecordQuestion.answer.isSkipped = true;
                currentRecordQuestion.answer.score = null;
                currentRecordQuestion.answer.machineScore = null;
                currentRecordQuestion.answer.iflyScore = null;
                currentRecordQuestion.answer.wordScores = null;
                currentRecordQuestion.answer.suggestScore = null;
                currentRecordQuestion.nativeEvalFailTimes = 0;
                insertEvaluation(currentRecordQuestion);
                //最后一道题
                if (homeworkManager.isLastQuestion()) {
                    updateViewToComplete(false, currentRecordQuestion);
                    updateHeadView();
                    hideCheckToolView();
                } else {
                    nextBtn.performClick();
                }
            }, null);
        });
        // The network check folds the panel, requests config entry 21 and opens the returned page
        // in the in-app web view. On failure, the network error handler runs and loading is
        // hidden.
        networkCheckTv.setOnClickListener(v -> {
            if (isRecording) {
                return;
            }
            foldCheckToolView();
            showLoading("", STYLE_TRANSPARENT);

            networkManager.getVAPPGonfig(21, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse response) {
                    hideLoading();
                    VAPPWebViewActivity.Start(mActivity, response.vAppConfig.webPageUrl);
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    networkManager.handleNetworkFailure(e, t);
                    hideLoading();
                }
            });
        });
        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isRecording) {
                    return;
                }
                foldCheckToolView();
                // The feedback URL is built from the base URL with "/api/" removed, plus app
                // version, device model, SDK level, the student's token, and the book, lesson,
                // topic and question ids of the current position.
                String baseUrl = GlobalSettingManager.GetBaseUrl(mActivity);
                baseUrl = baseUrl.replace("/api/", "");
                String formatUrl = "/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=student&token=%s&optionalType=1073741880&bookId=%s&lessonId=%s&topicId=%s&questionId=%s";
                String webUrl = baseUrl + String.format(
                        formatUrl,
                        GlobalSettingManager.GetVersionName(),
                        DeviceUtils.getModel() + "",
                        Build.VERSION.SDK_INT + "",
                        StudentManager.GetInstance().getToken(),
                        homework.bookId,
                        homeworkManager.getCurrentTopic().lessonId,
                        homeworkManager.getCurrentTopic().id,
                        currentRecordQuestion.id
                        );
                LexueWebViewActivity.Start(mActivity, webUrl, Utils.getApp().getString(R.string.st_string_id431));
            }
        });
        // The tool icon switches the panel between expanded and folded, except while recording.
        checkToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    return;
                }
                if(!checkToolExpand){
                    expandCheckToolView();
                }else{
                    foldCheckToolView();
                }
            }
        });
    }

    /**
     * Hiding does not change checkToolExpand, so the panel comes back in the expanded or folded
     * state it was in.
     */
    protected void hideCheckToolView() {
        checkToolVisible = false;
        checkToolRl.setVisibility(View.GONE);
    }

    /**
     * Expanded shows the button row with the second icon; folded hides the row and shows the first
     * icon.
     */
    protected void expandCheckToolView(){
        checkToolExpand = true;
        ImageView checkToolIv = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        View checkButtonContainerLl = checkToolRl.findViewById(R.id.check_button_container_ll);
        checkButtonContainerLl.setVisibility(View.VISIBLE);
        checkToolIv.setImageResource(R.drawable.btn_testingtool_2);
    }

    protected void foldCheckToolView(){
        checkToolExpand = false;
        ImageView checkToolIv = (ImageView) checkToolRl.findViewById(R.id.check_tool_iv);
        View checkButtonContainerLl = checkToolRl.findViewById(R.id.check_button_container_ll);
        checkButtonContainerLl.setVisibility(View.GONE);
        checkToolIv.setImageResource(R.drawable.btn_testingtool_1);
    }

    /**
     * Kept so onStop can cancel a check that has not finished yet.
     */
    private CheckHwAsyncTask checkHwAsyncTask;

    public void showCompleteDialog() {
        // Ignored while an upload is running; otherwise a new check task is started for each call.
        if (isUploading) {
            return;
        }
        checkHwAsyncTask = new CheckHwAsyncTask();
        checkHwAsyncTask.execute();
    }

    /**
     * Creates the event homework record on the server and uploads answers against the returned id.
     * On failure, loading is hidden and the submit text is re-enabled.
     */
    public void createEventStudentHw() {
        networkManager.createEventHw(homeworkManager.getHomework().id, new RequestListener<IdResponse>() {
            @Override
            public void onSuccess(IdResponse response) {
                finishHomework(response.id);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                if (getRightTextView() != null) {
                    getRightTextView().setEnabled(true);
                }
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    public void createStudentExercise() {
        // Collects the ids of answered questions for a local book exercise. Skipped questions are
        // never included.
        List<Integer> topicIds = homeworkManager.getAnsweredTopicList();
        List<Integer> answers = new ArrayList<>();
        if (homework.topics != null) {
            for (Topic topic : homework.topics) {
                if (topic.questions != null) {
                    // Within one topic, the first answered type 11 question is added and every
                    // later type 11 question is forced answered and added. For example, with types
                    // 11 unanswered, 11 answered, 11 unanswered, the second and third ids are
                    // sent.
                    boolean hadChooseFirstOptionQuestion = false;

                    for (Question question : topic.questions) {
                        //跳过的题不参与判断
                        if (question.answer != null && question.answer.isSkipped) {
                            continue;
                        }
                        if (question.type == 11) {
                            if (!hadChooseFirstOptionQuestion) { //有一个就算回答过了
                                hadChooseFirstOptionQuestion = TopicUtils.judgeQuestionAnswered(question);
                                if (hadChooseFirstOptionQuestion) {
                                    question.nativeForceAnswered = true;
                                    answers.add(question.id);
                                }

                            } else {
                                question.nativeForceAnswered = true;
                                answers.add(question.id); //第一道题赋值后其他值强行赋值
                            }
                        } else {
                            if (TopicUtils.judgeQuestionAnswered(question)) {
                                answers.add(question.id);
                            }
                        }
                    }
                }
            }
        }

        if (answers.size() > 0) {
            byte type;
            // A modified homework is created under its originType rather than its current type.
            if (homeworkManager.getHomework().hasModified) {
                type = (byte) homeworkManager.getHomework().originType;
            } else {
                type = (byte) homeworkManager.getHomework().type;
            }
            networkManager.createExercise(homeworkManager.getHomework().bookId, (int) type, answers, topicIds, new RequestListener<EntityCreateResponse>() {
                @Override
                public void onSuccess(EntityCreateResponse response) {
                    finishHomework(response.id);
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    if (getRightTextView() != null) {
                        getRightTextView().setEnabled(true);
                    }
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        } else {
            // With no answered question, nothing is sent: the user gets a message and the submit
            // text is re-enabled.
            showText(Utils.getApp().getString(R.string.st_string_id432));
            hideLoading();
            if (getRightTextView() != null) {
                getRightTextView().setEnabled(true);
            }
        }
    }

    /**
     * Shows progress, runs the server-side homework check off the UI thread, then sends the result
     * to the matching submission path on the UI thread.
     */
    public class CheckHwAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.d("test", "onPreExecute: show" + System.currentTimeMillis());
            showProgressView();
            updateProgressView(0);
            Log.d("test", "onPreExecute: " + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            // Local book exercises skip the check and return null, which counts as passing.
            if (!studentHomework.resolveIsFromLocalBook()) {
                return homeworkManager.checkHomework();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is the error message. It is shown, and the submit text is
            // re-enabled.
            if (result != null) {
                Log.d("test", "onPostExecute: result" + System.currentTimeMillis());
                hideLoading();
                if (getRightTextView() != null) {
                    getRightTextView().setEnabled(true);
                }
                showText(result);
            } else {
                // A passing check is routed by record origin: a local book creates an exercise,
                // localFromType 1 uploads against the existing id, 3 and 4 create an event record
                // first, and any other origin shows an error message.
                if (homeworkManager.getStudentHomework().resolveIsFromLocalBook()) {
                    Log.d("test", "onPostExecute: exercise" + System.currentTimeMillis());
                    createStudentExercise();
                } else if (homeworkManager.getStudentHomework().localFromType == 1) {
                    Log.d("test", "onPostExecute: finish" + System.currentTimeMillis());
                    finishHomework(homeworkManager.getStudentHomework().id);
                } else if (homeworkManager.getStudentHomework().localFromType == 3
                        || homeworkManager.getStudentHomework().localFromType == 4) {
                    createEventStudentHw();
                } else {
                    hideLoading();
                    if (getRightTextView() != null) {
                        getRightTextView().setEnabled(true);
                    }
                    showText(Utils.getApp().getString(R.string.st_string_id439));
                }

            }
        }
    }

    /**
     * Uploads every answer through HomeworkManager and finishes the homework under the given id.
     * Progress updates come through onProgress, and the outcome arrives in onFinish.
     */
    public void finishHomework(final long studentHomeworkId) {
        hideLoading();
        Log.d("test", "onPostExecute: hideLoading"+System.currentTimeMillis());
        showProgressView();
        updateProgressView(0);
        // Raised before the upload starts and cleared in both outcomes of onFinish, or in
        // onDestroy if the screen goes away first.
        isUploading = true;
        HomeworkManager.BatchRequestListener listener = new HomeworkManager.BatchRequestListener() {

            @Override
            public void onFinish(boolean success, List<BaseException> errors) {
                if (getRightTextView() != null) {
                    getRightTextView().setEnabled(true);
                }
                if (success) {
                    // The handler binds to the looper of the thread running onFinish, so the UI
                    // work below is posted back to that thread after the file and database cleanup
                    // finishes.
                    handler = new Handler();
                    new Thread(() -> {
                        Log.d(TAG, "DELETE HOMEWORKID BEFOR: " + homeworkManager.getHomework().id);
                        homeworkManager.clearEarHwKey();
                        homeworkManager.clearRedoHwKey();
                        homeworkManager.deleteHomeworkLocalFile(homeworkManager.getHomework());
                        homeworkManager.clearMicroLessonMediaPathList();
                        sqliteManager.deleteEvaluation(homeworkManager.getHomework().id,
                                studentHomework.id, homeworkManager.getHomework().lessonId);
                        if (enableStudyTimeStat()) {
                            StudyTimeStatUtils.clear();
                        }
                        handler.post(() -> {
                            onSubmitHwSuccess();

                            // The credit toast is skipped for event records (localFromType 3 or
                            // 4), for a negative credit and for a blank credit name.
                            if (!(studentHomework.localFromType == 3 || studentHomework.localFromType == 4) && homeworkManager.getCredit() >= 0 && StringUtils.isNotBlank(homeworkManager.getCreditName())) {
                                String creditName = homeworkManager.getCreditName();
                                String content = "+" + homeworkManager.getCredit() + creditName;
                                // For credit 5 and name "pts", the text is "+5pts", all in one
                                // color: "+5" is drawn at 30 dp and "pts" at 12 dp, split at
                                // content length minus name length.
                                SpannableString ss = new SpannableString(content);
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd128")), 0, content.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(HwBaseActivity.this, 30)), 0, content.length() - creditName.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(HwBaseActivity.this, 12)), content.length() - creditName.length(),
                                        content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(HwBaseActivity.this, ss, Toast.LENGTH_SHORT).show();
                            }
                            EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                            isUploading = false;

                            hideProgressView();
                            StudentHomework sh = homeworkManager.getStudentHomework();
                            // After submitting, competition records (localFromType 4) return to
                            // the competition detail with the stack cleared. Others open the tab
                            // screen, then the homework cover for origins 1 and 2, or the step
                            // detail for origin 3 when a step id exists.
                            if (sh.localFromType == 4) {
                                EventCompetitionDetailActivity.StartClearTop(HwBaseActivity.this.mActivity);
                            } else {
                                TabActivity.Start(HwBaseActivity.this);
                                if (sh.localFromType == 1
                                        || sh.localFromType == 2) {
                                    HwJumpCoverActivity.StartNoCheck(HwBaseActivity.this.mActivity, studentHomeworkId, sh.type);
                                } else if (sh.localFromType == 3 && sh.eventStepId != null) {
                                    StepDetailActivity.Start(HwBaseActivity.this.mActivity, sh.eventStepId);
                                }
                            }
                        });

                    }).start();
                } else {
                    // On failure, only the first error is reported, and isUploading is cleared so
                    // the user can submit again.
                    if (errors != null && errors.size() > 0) {
                        networkManager.handleNetworkFailure(errors.get(0), null);
                    }
                    isUploading = false;
                    hideProgressView();
                }

            }

            @Override
            public void onProgress(float progressRate) {
                updateProgressView(progressRate);
            }
        };
        StudyTimeStatUtils.getCurStatTime();
        homeworkManager.uploadAnswerAndFinishHomeworkV2(networkManager, uploadFileManager, studentHomeworkId,listener);
    }

    /**
     * Picks the progress message by origin: one string for local book exercises and another for
     * server homework.
     */
    private void showProgressView() {
        if (homeworkManager.getStudentHomework().resolveIsFromLocalBook()) {
            showProgressView(Utils.getApp().getString(R.string.st_string_id434));
        } else {
            showProgressView(Utils.getApp().getString(R.string.st_string_id435));
        }
    }


    protected View rootShareContainer;
    protected View shareContainer;
    protected View shareView;
    protected View shareBlankView;
    protected View shareWxTimeLineContainer;
    protected View shareWxFriendsContainer;
    protected TextView cancelShareTextView;

    /**
     * Binds the share sheet. The two share targets share the current topic's lesson and the
     * current exercise mode and type, and do nothing when curTypeAndMode is null.
     */
    protected void initShareView() {
        rootShareContainer = findViewById(R.id.preview_share);
        shareContainer = rootShareContainer.findViewById(R.id.share_container);
        shareView = rootShareContainer.findViewById(R.id.share_linner);
        shareBlankView = rootShareContainer.findViewById(R.id.share_blank);
        shareWxTimeLineContainer = rootShareContainer.findViewById(R.id.sharetimeline_container);
        shareWxFriendsContainer = rootShareContainer.findViewById(R.id.sharefriends_container);
        cancelShareTextView = (TextView) rootShareContainer.findViewById(R.id.share_cancel);
        shareBlankView.setOnClickListener((v) -> hideShareView(null));
        cancelShareTextView.setOnClickListener((v) -> hideShareView(null));

        shareBlankView.setOnClickListener((v) -> hideShareView(null));
        cancelShareTextView.setOnClickListener((v) -> hideShareView(null));
        shareWxTimeLineContainer.setOnClickListener((v) -> {
            if (homework.curTypeAndMode != null) {
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, 0, homework.curTypeAndMode.mode, homework.curTypeAndMode.type, ShareUtils.ShareType.WxTimeline);
            }
        });
        shareWxFriendsContainer.setOnClickListener((v) -> {
            if (homework.curTypeAndMode != null) {
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, 0, homework.curTypeAndMode.mode, homework.curTypeAndMode.type, ShareUtils.ShareType.WxFriends);
            }
        });
    }

    /**
     * The sheet slides up, and the backing container is made visible and faded in as the slide
     * starts, both over ANIM_TIME.
     */
    protected void showShareView() {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                shareContainer.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(ANIM_TIME).playOn(shareContainer);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        }).duration(ANIM_TIME).playOn(shareView);
    }

    /**
     * Fades the container and slides the sheet down at the same time; the container goes GONE only
     * when the fade ends.
     */
    protected void hideShareView(EventConsts.ShareSuccess shareSuccess) {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                YoYo.with(Techniques.SlideOutDown).duration(ANIM_TIME).playOn(shareView);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                shareContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        }).duration(ANIM_TIME).playOn(shareContainer);
        // When the share event carries data, it must be an Integer credit value, which is then
        // shown as a credit message.
        if (shareSuccess != null && shareSuccess.getData() != null) {
            int credit = (Integer) shareSuccess.getData();
            showShareCreditText(credit);
        }
    }

    protected ImageView backImageView;
    protected RelativeLayout autoContainer;
    protected ImageView autoPlayImageView;
    protected RelativeLayout doHwContainer;
    protected TextView doHwTextView;

    /**
     * Binds the preview header views. Listeners are not set here.
     */
    protected void initHeaderPreView() {
        backImageView = (ImageView) findViewById(R.id.header_preview_back);
        autoContainer = (RelativeLayout) findViewById(R.id.header_preview_autoplay_container);
        autoPlayImageView = (ImageView) findViewById(R.id.header_preview_autoplay_img);
        doHwContainer = (RelativeLayout) findViewById(R.id.header_preview_dohw);
        doHwTextView = (TextView) findViewById(R.id.header_preview_dohw_text);

    }


    /**
     * Previous and next lesson buttons are shown only for local book exercises. Taps are ignored
     * while auto-play is running; otherwise they stop the auto-play service if its status is not
     * 0, tell the book screen which direction to move, stop audio and close this screen.
     */
    protected void initPrevNextLessonView() {
        View prevContainer = findViewById(R.id.header_preview_prev_container);
        View nextContainer = findViewById(R.id.header_preview_next_container);
        if (prevContainer != null) {
            if (!studentHomework.resolveIsFromLocalBook()) {
                prevContainer.setVisibility(View.GONE);
            } else {
                prevContainer.setOnClickListener(v -> {
                    BookManager manager = BookManager.GetInstance();
                    if (manager.isNowAutoPlaying()) {
                        return;
                    }
                    if (manager.getAutoPlayStatus() != 0) {
                        Intent intent = new Intent(mActivity, BookAutoPlayService.class);
                        intent.setAction("ACTION_STOP_SERVICE");
                        startService(intent);
                    }
                    EventManager.GetInstance().post(new BookDetailActivity.PrevOrNextEvent(false));
                    mediaManager.stopPlayAudio();
                    finish();
                });
            }
        }
        if (nextContainer != null) {
            if (!studentHomework.resolveIsFromLocalBook()) {
                nextContainer.setVisibility(View.GONE);
            } else {
                nextContainer.setOnClickListener(v -> {
                    BookManager manager = BookManager.GetInstance();
                    if (manager.isNowAutoPlaying()) {
                        return;
                    }
                    if (manager.getAutoPlayStatus() != 0) {
                        Intent intent = new Intent(mActivity, BookAutoPlayService.class);
                        intent.setAction("ACTION_STOP_SERVICE");
                        startService(intent);
                    }
                    EventManager.GetInstance().post(new BookDetailActivity.PrevOrNextEvent(true));
                    mediaManager.stopPlayAudio();
                    finish();
                });
            }
        }
    }

    /**
     * Shown only while running. The first button's listener turns evaluation back on for the
     * question, and the second turns it off.
     */
    private void showRetryDialog(final Question question, String message) {
        if (activityState == ActivityState.RUN) {
            DialogUtils.showErrorDialog(mActivity, message,
                    Utils.getApp().getString(R.string.st_string_id436), Utils.getApp().getString(R.string.st_string_id437), view -> {
                        question.canUseKDXF = true;
                        question.canActuallyUseKDXF = true;
                    }, view -> {
                        question.canUseKDXF = false;
                        question.canActuallyUseKDXF = false;
                    });
        }
    }

    /**
     * Shown only while running, with a single confirm button and no action.
     */
    private void showKDXFForbidDialog(String message) {
        if (activityState == ActivityState.RUN) {
            DialogUtils.showConfirmErrorDialog(mActivity, message,
                    Utils.getApp().getString(R.string.st_string_id437), null);
        }
    }

    /**
     * Assigned in finishHomework's success path and used to post its final UI work.
     */
    private Handler handler;

    public interface CheckHwListener {
        void onResult(String errorMessage);
    }

    /**
     * Runs the same homework check as CheckHwAsyncTask on a new single-thread executor. The
     * result, null when it passes or for local book exercises, is posted to the thread that called
     * this method.
     */
    public void checkHwAsync(final CheckHwListener listener) {
        final Handler handler = new Handler();
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(() -> {
            String result = null;
            if (!studentHomework.resolveIsFromLocalBook()) {
                result = homeworkManager.checkHomework();
            }
            String finalResult = result;
            handler.post(() -> listener.onResult(finalResult));
        });
    }

    /**
     * Returns null for every push notification, so these screens show no dialog for them.
     */
    @Override
    protected Dialog handlePushNotification(BasePushResponse basePushResponse) {
        return null;
    }

    /**
     * Hook that subclasses can override; it runs on the UI thread after a successful submit and
     * cleanup, before the credit toast and navigation.
     */
    protected void onSubmitHwSuccess() {

    }
}
