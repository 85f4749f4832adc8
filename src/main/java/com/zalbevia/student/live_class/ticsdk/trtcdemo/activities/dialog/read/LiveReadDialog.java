/*
 * Shows a full-screen, bottom-anchored dialog in which a student reads a live-class text quiz
 * aloud one question at a time and sees a score for each reading. Raw microphone frames captured
 * by the shared TRTC cloud are passed to TICEvalManager, which records, converts and evaluates
 * them. The evaluated audio is then uploaded, and the solution is submitted and cached in
 * solutions. The status byte moves from init through record, convert, eval and upload and back to
 * init, and muteAllRemoteAudio reads it to silence other participants during any non-init state.
 * Callers outside this class drive the session through startTextRead, stopTextRead and
 * switchTextRead, and each of these ignores calls for a different quiz id.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.read;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICEvalManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuiz;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuizAnswer;
import com.zalbevia.student.response.vo.interact_class.DifficultyConfig;
import com.zalbevia.student.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.student.response.vo.interact_class.TextReadSolution;
import com.zalbevia.student.utils.BezierUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LiveReadDialog extends DialogFragment {

    BaseActivity activity;
    Dialog dialog;
    private View view;
    /**
     * Argument keys: the quiz and the user list are stored as JSON strings, and the user id is
     * stored as plain text.
     */
    private static String PARAMS_CLASSROOM_QUIZ = "params_classroom_quiz";
    private static String PARAMS_USER_ID = "params_user_id";
    private static String PARAMS_ALL_USER = "params_all_user";
    private ImageView recordBtn;
    private List<IMUser> imUserList;
    private ClassroomQuiz classroomQuiz;
    /**
     * Holds one cached answer per question, matched by questionId. It is seeded from the quiz's
     * selfAnswer and updated only after a submit succeeds.
     */
    private List<TextReadSolution> solutions;
    private TextReadQuizData currentTextReadQuizData;
    private RelativeLayout recordRl;
    private RoundTextView scoreRtv;
    private LinearLayout headerLl;
    private TextView foreignTextTv;
    private TextView readTitleTv;
    private TextView readCountTv;

    private RelativeLayout rootView;

    private String userId;
    //录制状态分为：初始化 -> 录制中 -> 转码中 -> 评估中 -> 上传中，重新录制将重置此状态
    private byte status = 1;
    private static final byte STATUS_INIT = 1;
    private static final byte STATUS_RECORD = 2;
    private static final byte STATUS_COVERT_AUDIO = 3;
    private static final byte STATUS_EVAL = 4;
    private static final byte STATUS_UPLOAD = 5;

    private static String TAG = "LIVEREADDIALOG";
    private AudioManager audioManager;
    private TICEvalManager ticEvalManager;
    private UploadFileManager uploadFileManager;
    /**
     * Stays false until startTextRead enables it, and stopTextRead clears it again. Record-button
     * clicks are ignored while it is false.
     */
    private boolean canRecord;


    /**
     * Returns null only when the activity is already destroyed. Any exception from show is
     * swallowed, so the returned dialog may never have been shown.
     */
    public static LiveReadDialog start(BaseActivity activity, ClassroomQuiz classroomQuiz, String userId, List<IMUser> imUserList) {
        if (activity.isDestroyedCompatible()) return null;
        LiveReadDialog dialog = new LiveReadDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_CLASSROOM_QUIZ, DataUtils.Obj2JsonStr(classroomQuiz));
        bundle.putString(PARAMS_USER_ID, userId);
        bundle.putString(PARAMS_ALL_USER, DataUtils.Obj2JsonStr(imUserList));
        dialog.setArguments(bundle);
        try {
            dialog.show(activity.getSupportFragmentManager(), "");
        } catch (Exception e) {

        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws.
        this.activity = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_live_read);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Together with the key listener, which consumes Back, this means the student cannot close
        // the dialog. Only code can close it.
        dialog.setCancelable(false);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                // Keys other than Back and the volume keys are returned unconsumed so default
                // handling still applies.
                if(keyCode !=KeyEvent.KEYCODE_VOLUME_UP && keyCode !=KeyEvent.KEYCODE_VOLUME_DOWN){
                    return false;
                }

                // Because the listener consumes the volume keys, it adjusts the music stream
                // itself. audioManager is set in initData, which runs before the dialog can
                // receive keys.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            // 调高声音
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            // 调低声音
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            }
        };
        dialog.setOnKeyListener(keyListener);
        // Order matters here: initView and updateTextReadView read classroomQuiz and
        // currentTextReadQuizData, which initData fills in.
        initData();
        initView();
        updateTextReadView();
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An active recording is stopped when the dialog pauses. The evaluation callbacks then
        // carry status onward from record.
        if (status == STATUS_RECORD) {
            stopRecord();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    private void initData() {
        // Arguments must be present, and the quiz must hold at least one text-read question,
        // because get(0) reads the first one.
        Bundle bundle = getArguments();
        //题目内容
        classroomQuiz = DataUtils.JsonStr2Obj(bundle.getString(PARAMS_CLASSROOM_QUIZ), ClassroomQuiz.class);
        userId = bundle.getString(PARAMS_USER_ID);
        imUserList = DataUtils.Str2ObjList(bundle.getString(PARAMS_ALL_USER), IMUser.class);
        //默认读第一题
        currentTextReadQuizData = classroomQuiz.textReadQuestion.questions.get(0);
        ticEvalManager = new TICEvalManager(activity);
        uploadFileManager = UploadFileManager.getInstance();
        audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        ClassroomQuizAnswer classroomQuizAnswer = classroomQuiz.selfAnswer;
        // selfAnswer is only present when the student has answered earlier. Its solutions then
        // prefill the scores shown.
        if (classroomQuizAnswer != null) {
            solutions = classroomQuizAnswer.textReadAnswer.solutions;
        }
        // The list must be non-null because submitPartQuiz appends new answers to it.
        if(solutions==null){
            solutions = new ArrayList<>();
        }
    }

    private void initView() {
        rootView = dialog.findViewById(R.id.root);
        readCountTv = dialog.findViewById(R.id.read_count_tv);
        headerLl = dialog.findViewById(R.id.header_ll);
        recordBtn = dialog.findViewById(R.id.record_btn);
        scoreRtv = dialog.findViewById(R.id.score_rtv);
        foreignTextTv = dialog.findViewById(R.id.foreign_text_tv);
        recordRl = dialog.findViewById(R.id.record_rl);
        readTitleTv = dialog.findViewById(R.id.read_title_tv);
        // Every captured raw microphone frame, together with its sample rate, is handed to
        // ticEvalManager whatever the current status is. The other frame callbacks are left empty.
        TICManager.getInstance().getTRTCClound().setAudioFrameListener(new TRTCCloudListener.TRTCAudioFrameListener() {
            @Override
            public void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                ticEvalManager.writeRecordData(trtcAudioFrame.data, trtcAudioFrame.sampleRate);
            }

            @Override
            public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }

            @Override
            public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String s) {

            }

            @Override
            public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }

            @Override
            public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

            }
        });
        // A click stops a recording that is in progress, or starts one when idle. stopRecord does
        // not change status, so one click can never both stop and restart. Clicks during convert,
        // eval or upload do nothing.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canRecord){
                    return;
                }
                if (status == STATUS_RECORD) {
                    stopRecord();
                }
                if (status == STATUS_INIT) {
                    startRecord();
                }
            }
        });
        // Counter text in the form position/total, so the third of five questions shows "3/5".
        // getQuestionIndex also sets currentTextReadQuizData to the matched question.
        readCountTv.setText(getQuestionIndex(currentTextReadQuizData.id) + "/" + classroomQuiz.textReadQuestion.questions.size());
    }

    private void startRecord() {
        ViewUtils.hideLoading(rootView);
        // Status is set before muteAllRemoteAudio so that other participants are silenced while
        // the student records.
        status = STATUS_RECORD;
        muteAllRemoteAudio();
        recordBtn.setImageResource(R.drawable.anim_live_recording);
        // This cast assumes anim_live_recording is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) recordBtn.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        // The callbacks drive the state machine. An interrupt or a failure returns to init and
        // unmutes. The convert and eval callbacks only advance status. A successful evaluation
        // moves to upload.
        ticEvalManager.startRecord(currentTextReadQuizData, HomeworkManager.GetInstance().getAnswerAudioRecordPath(), new TICEvalManager.OnTicEvalListener() {
            @Override
            public void onInterrupt() {
                //录音被系统打断，直接结束录音
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                muteAllRemoteAudio();
            }

            @Override
            public void onStartConvertAudio() {
                status = STATUS_COVERT_AUDIO;
            }

            @Override
            public void onStartEval() {
                status = STATUS_EVAL;
            }

            @Override
            public void onEvalSuccess(TextReadQuizData textReadQuizData, RecordEvalResult recordEvalResult, String audioPath) {
                status = STATUS_UPLOAD;
                uploadAudio(textReadQuizData, recordEvalResult, audioPath);
            }

            @Override
            public void onFailure(RecordEvalError recordEvalError) {
                ViewUtils.hideLoading(rootView);
                // Shows the evaluation error message to the student.
                LiveReadDialog.this.activity.showText(recordEvalError.message);
                status = STATUS_INIT;
                muteAllRemoteAudio();
            }
        });
    }

    /**
     * Shows a transparent loading overlay that stays until a later callback, or stopTextRead,
     * hides it. Status is left as record here, and the TICEvalManager callbacks advance it. The
     * animation is stopped before the icon is swapped, because after the swap getDrawable no
     * longer returns it.
     */
    private void stopRecord() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        ticEvalManager.stopRecord();
        AnimationDrawable animationDrawable = (AnimationDrawable) recordBtn.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        recordBtn.setImageResource(R.drawable.btn_microphone);
    }

    public void startTextRead(long quizId, long textReadId) {
        if (classroomQuiz.id != quizId) {
            return;
        }
        // switchTextRead runs a silent stopTextRead, which clears canRecord. That is why canRecord
        // is set afterwards.
        if (textReadId != currentTextReadQuizData.id) {
            switchTextRead(quizId, textReadId);
        }
        canRecord = true;
        readTitleTv.setText(Utils.getApp().getString(R.string.st_string_id1067));
        recordBtn.setVisibility(View.VISIBLE);
        recordRl.setVisibility(View.VISIBLE);
        // Recording starts automatically when idle. If a previous attempt is still converting,
        // evaluating or uploading, nothing starts.
        if (status == STATUS_INIT) {
            startRecord();
        }
    }

    /**
     * Disables recording and hides the button with INVISIBLE, which keeps its layout space, then
     * tears down according to status. A recording in progress is only stopped, and its callbacks
     * decide what happens next. Convert needs no extra step. Eval and upload are cancelled, and
     * the dialog returns to init and unmutes. The toast is suppressed when silence is true.
     */
    public void stopTextRead(long quizId, long textReadId, boolean silence) {
        if (classroomQuiz.id != quizId) {
            return;
        }
        canRecord = false;
        readTitleTv.setText(Utils.getApp().getString(R.string.st_string_id1068));
        recordBtn.setVisibility(View.INVISIBLE);
        if(!silence) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1069));
        }
        //停止评估或者打断录制
        ticEvalManager.interrupt();
        switch (status) {
            case STATUS_INIT:
                break;
            case STATUS_RECORD:
                stopRecord();
                break;
            case STATUS_COVERT_AUDIO:
                break;
            case STATUS_EVAL:
                ticEvalManager.cancel();
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                muteAllRemoteAudio();
                break;
            case STATUS_UPLOAD:
                uploadFileManager.cancel();
                // This cancels every pending request of the activity's network manager, not just
                // the quiz submit.
                activity.getNetworkManager().cancelAllRequest();
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                muteAllRemoteAudio();
                break;
        }
    }

    public void switchTextRead(long quizId, long textReadId) {
        if (classroomQuiz.id != quizId) {
            return;
        }
        List<TextReadQuizData> textReadQuizDatas = classroomQuiz.textReadQuestion.questions;
        // If no question matches textReadId, the current question stays the same.
        for (int i = 0; i < textReadQuizDatas.size(); i++) {
            TextReadQuizData textReadQuizData = textReadQuizDatas.get(i);
            if (textReadQuizData.id == textReadId) {
                currentTextReadQuizData = textReadQuizData;
                break;
            }
        }
        // Stops silently, so moving to another question shows no toast, and abandons any
        // recording, evaluation or upload in progress for the previous question.
        stopTextRead(quizId,textReadId,true);
        //更新题目内容
        updateTextReadView();
        readCountTv.setText(getQuestionIndex(currentTextReadQuizData.id) + "/" + textReadQuizDatas.size());
    }

    /**
     * Three cases. With no cached answer, it shows plain text and hides both the score and the
     * record area. With an auto-evaluated answer, it shows per-word colored text and a score
     * badge. With an answer that is not auto-evaluated, it shows plain text and the record area
     * without a score.
     */
    private void updateTextReadView() {
        if (!this.isAdded()) {
            return;
        }
        //当前跟读数据
        TextReadSolution textReadSolution = getTextReadSolution(currentTextReadQuizData.id);
        if (textReadSolution == null) {
            foreignTextTv.setText(currentTextReadQuizData.foreignText);
            scoreRtv.setVisibility(View.GONE);
            recordRl.setVisibility(View.GONE);
        } else {
            recordRl.setVisibility(View.VISIBLE);
            if (currentTextReadQuizData.enableAutoEvaluation) {
                foreignTextTv.setText(getSpannableStringBuilder(currentTextReadQuizData, textReadSolution));
                FixStringSpannableTextViewUtil.fix(foreignTextTv, getSpannableStringBuilder(currentTextReadQuizData, textReadSolution));
                // The stored score is on a 0-100 scale, because uploadAudio multiplies by 20.
                // Dividing by 20 returns it to the 0-5 scale the thresholds use. With the default
                // thresholds, 85 becomes 4.25, which is green; 60 becomes 3.0, which is yellow;
                // and 40 becomes 2.0, which is red.
                double score = textReadSolution.score * 1.0f / 20;
                if (score >= excellentThreshold()) {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.green_f));
                } else if (score < goodThreshold()) {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.red_k));
                } else {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.yellow_l));
                }
                scoreRtv.setText(textReadSolution.score + "");
                scoreRtv.setVisibility(View.VISIBLE);
            } else {
                foreignTextTv.setText(currentTextReadQuizData.foreignText);
                scoreRtv.setVisibility(View.GONE);
            }
        }
    }

    /** The quiz's excellent threshold on the 0-5 score scale; 4.0 when the quiz sets none. */
    private double excellentThreshold() {
        // difficultyConfig is read without a null check, so the quiz must carry one.
        Double threshold = classroomQuiz.textReadQuestion.difficultyConfig.excellentThreshold;
        return threshold == null ? 4.0d : threshold;
    }

    /** The quiz's good threshold on the 0-5 score scale; 2.5 when the quiz sets none. */
    private double goodThreshold() {
        Double threshold = classroomQuiz.textReadQuestion.difficultyConfig.goodThreshold;
        return threshold == null ? 2.5d : threshold;
    }

    /**
     * Returns 0 for a null score. Otherwise it scales a 0-5 score to 0-1, maps it through the
     * quiz's Bezier control points, and scales the result back by 5. For example, 4.0 becomes 0.8,
     * and if the curve maps that to 0.9 the result is 4.5.
     */
    public double getBezierScore(Double score) {
        if (score == null) {
            return 0D;
        }
        DifficultyConfig difficultyLevel = classroomQuiz.textReadQuestion.difficultyConfig;
        return BezierUtils.resolveYFromX((double) (score / 5.0), difficultyLevel.scoreMapX1, difficultyLevel.scoreMapX2, difficultyLevel.scoreMapY1, difficultyLevel.scoreMapY2) * 5;
    }

    /**
     * 根据题目id获取对应的跟读记录
     * @param questionId 题目id
     * @return 跟读记录（因为跟读记录是有可能不存在的，可能未被作答）
     */
    private TextReadSolution getTextReadSolution(long questionId) {
        // Returns the first answer whose questionId matches, or null when the list is empty or has
        // no match.
        if (!DataUtils.isListEmpty(solutions)) {
            for (TextReadSolution solution : solutions) {
                if (solution.questionId == questionId) {
                    return solution;
                }
            }
        }
        return null;
    }


    /**
     * 获取题目是第几个跟读
     */
    public int getQuestionIndex(long questionId) {
        // Returns a 1-based position. As a side effect it sets currentTextReadQuizData to the
        // matched question. An unknown id returns 1 and leaves the current question unchanged.
        List<TextReadQuizData> textReadQuizDatas = classroomQuiz.textReadQuestion.questions;
        for (int i = 0; i < textReadQuizDatas.size(); i++) {
            TextReadQuizData item = textReadQuizDatas.get(i);
            if (item.id == questionId) {
                currentTextReadQuizData = item;
                return i + 1;
            }
        }
        return 1;
    }


    /**
     * 设置口语答案，并上传
     */
    private void uploadAudio(TextReadQuizData textReadQuizData, RecordEvalResult evalResult, String audioPath) {
        // The sentence score is scaled by 20 and truncated, so 4.37 gives 87. Word scores are
        // copied into the interact_class WordScore type. When auto-evaluation is off, the score
        // and word scores are left unset.
        TextReadSolution textReadSolution = new TextReadSolution();
        textReadSolution.questionId = textReadQuizData.id;
        if (textReadQuizData.enableAutoEvaluation) {
            textReadSolution.score = (int) (evalResult.evalResult.sentenceScore * 20);
            List<WordScore> wordScores = evalResult.evalResult.wordScores;
            textReadSolution.wordScores = new ArrayList<>();
            for (int i = 0; i < wordScores.size(); i++) {
                WordScore wordScore = wordScores.get(i);
                com.zalbevia.student.response.vo.interact_class.WordScore wordScoreVo = new com.zalbevia.student.response.vo.interact_class.WordScore();
                wordScoreVo.word = wordScore.word;
                wordScoreVo.score = wordScore.score;
                textReadSolution.wordScores.add(wordScoreVo);
            }
        }
        textReadSolution.audioPath = audioPath;
        // The loading overlay from stopRecord stays visible through the upload and the submit that
        // follows. Only the server fileName is taken from the upload result.
        uploadFileManager.uploadFile(audioPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onSuccess(UploadResultResponse uploadResultResponse) {
                textReadSolution.audioName = uploadResultResponse.fileName;
                submitPartQuiz(textReadQuizData, textReadSolution);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                activity.getNetworkManager().handleNetworkFailure(baseException, throwable);
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                muteAllRemoteAudio();
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    private void submitPartQuiz(TextReadQuizData textReadQuizData, TextReadSolution
            mTextReadSolution) {
        // On success, the dialog returns to init, unmutes, and merges the answer into the cache
        // before redrawing. On failure it resets without caching anything.
        activity.getNetworkManager().submitPartQuiz(classroomQuiz.id, classroomQuiz.type, textReadQuizData, mTextReadSolution, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                //恢复其他人的声音
                status = STATUS_INIT;
                muteAllRemoteAudio();

                ViewUtils.hideLoading(rootView);
                // Looking up by questionId first keeps at most one cached answer per question. A
                // repeat reading overwrites the audio path, word scores and score of the existing
                // answer.
                TextReadSolution solution = getTextReadSolution(mTextReadSolution.questionId);
                if (solution == null) {
                    solutions.add(mTextReadSolution);
                } else {
                    solution.audioPath = mTextReadSolution.audioPath;
                    solution.wordScores = mTextReadSolution.wordScores;
                    solution.score = mTextReadSolution.score;
                }
                updateTextReadView();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                activity.getNetworkManager().handleNetworkFailure(baseException, throwable);
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                muteAllRemoteAudio();
            }
        });
    }


    /**
     * Returns null when the foreign text is empty. Words are matched case-insensitively against a
     * lowercased copy, but the colored spans and the gaps between them are cut from originText, so
     * the original casing is shown.
     */
    public SpannableStringBuilder getSpannableStringBuilder(TextReadQuizData textReadQuizData, TextReadSolution textReadSolution) {
        if (StringUtils.isEmpty(textReadQuizData.foreignText)) {
            return null;
        }
        String foreignText = textReadQuizData.foreignText;
        List<com.zalbevia.student.response.vo.interact_class.WordScore> wordScores = textReadSolution.wordScores;
        // wordMap replaces each scored word in place inside the cached solution, so later calls
        // look up the replaced word.
        if (textReadQuizData.evalContent.wordMap != null) {
            for (com.zalbevia.student.response.vo.interact_class.WordScore wordScore : wordScores) {
                String word = textReadQuizData.evalContent.wordMap.get(wordScore.word);
                if (StringUtils.isNotEmpty(word)) {
                    wordScore.word = word;
                }
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuilder text = new StringBuilder(foreignText.toLowerCase());
        StringBuilder originText = new StringBuilder(foreignText);
        boolean isFirst = true;
        int start;
        int end = 0;
        // Works through the word scores in order. For each word found, it appends the unscored gap
        // since the previous match, then the word colored by its curve-mapped score. It then
        // blanks everything from the previous end to the word's end in both buffers, so a repeated
        // word matches its next occurrence. Words that are not found are skipped and stay plain
        // inside a later gap.
        for (com.zalbevia.student.response.vo.interact_class.WordScore wordScore : wordScores) {
            start = text.indexOf(wordScore.word.toLowerCase());
            if (start != -1) {
                //处理前方未评测单词
                if (isFirst) {
                    isFirst = false;
                    if (start > 0) {
                        //第一个评测单词，把它前面的未评测部分存入到builder中
                        builder.append(originText.substring(0, start));
                    }
                } else {
                    if (start - end > 0) {
                        //不是第一个评测单词，需要把前一个单词之后的未评测部分也存入到builder中
                        builder.append(originText.substring(end, start));
                    }
                }
                double score = getBezierScore(wordScore.score);
                //分数达到优秀线，绿色
                if (score >= excellentThreshold()) {
                    builder.append(ViewUtils.getColorString(originText.substring(start, start + wordScore.word.length()), getResources().getColor(R.color.green_a)));
                } else if (score < goodThreshold()) {
                    //分数低于良好线，红色
                    builder.append(ViewUtils.getColorString(originText.substring(start, start + wordScore.word.length()), getResources().getColor(R.color.red_a)));
                } else {
                    //其余为橙色
                    builder.append(ViewUtils.getColorString(originText.substring(start, start + wordScore.word.length()), getResources().getColor(R.color.orange_b)));
                }
                //已处理的部分替换为空格，避免后续重复匹配
                if (end < wordScore.word.length() + start) {
                    StringBuilder spaceBuilder = new StringBuilder();
                    for (int i = 0; i < wordScore.word.length() + start - end; i++) {
                        spaceBuilder.append(" ");
                    }
                    text.replace(end, wordScore.word.length() + start, spaceBuilder.toString());
                    originText.replace(end, wordScore.word.length() + start, spaceBuilder.toString());
                }
                end = wordScore.word.length() + start;
            }
        }
        //如果有多余内容则显示
        if (originText.length() - end > 0) {
            builder.append(originText.substring(end, originText.length()));

        }
        return builder;
    }

    /**
     * 非初始状态（录音、评测、上传中）时关闭其他人的声音
     */
    private void muteAllRemoteAudio() {
        // Remote audio is muted in every state except init, so every caller sets status before
        // calling this.
        boolean muted = status != STATUS_INIT;
        TICManager.getInstance().getTRTCClound().muteAllRemoteAudio(muted);
    }
}
