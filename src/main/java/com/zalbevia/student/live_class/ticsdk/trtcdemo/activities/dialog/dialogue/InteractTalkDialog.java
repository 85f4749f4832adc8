/*
 * Runs a turn-based reading dialogue inside a live class. Each question in each round is assigned
 * to a room member by index, and an index past the member list is a robot turn: its recorded audio
 * is played and the dialogue advances automatically. On the local user's turn, TRTC microphone
 * frames feed TICEvalManager, whose callbacks move the status field through record, convert and
 * evaluate, then build a scored solution shown against the quiz thresholds. Completing uploads the
 * audio and submits the solution. Refresh and nextQuestion fetch the room again and update
 * re-renders from it. Remote audio is muted by room membership and recording state, and once the
 * room status reaches 3 the final quiz is fetched and a per-user score report replaces the reading
 * view.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.dialogue;

import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICEvalManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ClassroomQuizDetailResponse;
import com.zalbevia.student.response.CommunicationRoomDetailResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuiz;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuizAnswer;
import com.zalbevia.student.response.vo.interact_class.CommunicationAnswer;
import com.zalbevia.student.response.vo.interact_class.CommunicationRoom;
import com.zalbevia.student.response.vo.interact_class.CommunicationSolution;
import com.zalbevia.student.response.vo.interact_class.DifficultyConfig;
import com.zalbevia.student.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.student.utils.BezierUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RoundTextView;
import com.zalbevia.student.view.ShadowRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Must be shown through start, which packs the quiz and user id into the arguments that initData
 * reads back.
 */
public class InteractTalkDialog extends DialogFragment {
    private static String TAG = "InteractTalkDialog";
    TICClassMainLandScopeActivity activity;
    Dialog dialog;
    private static String PARAMS_CLASSROOM_QUIZ = "params_classroom_quiz";
    private static String PARAMS_USER_ID = "params_user_id";
    /**
     * Stage of the local recording pipeline: startRecord sets STATUS_RECORD, TICEvalManager
     * callbacks move it to STATUS_COVERT_AUDIO and STATUS_EVAL, and each completion or failure
     * callback returns it to STATUS_INIT. The record, refresh and complete handlers and stopRead
     * all branch on it.
     */
    private byte status = STATUS_INIT;
    private static final byte STATUS_INIT = 1;
    private static final byte STATUS_RECORD = 2;
    private static final byte STATUS_COVERT_AUDIO = 3;
    private static final byte STATUS_EVAL = 4;
    private static final byte STATUS_UPLOAD = 5;

    private MediaManager mediaManager;
    private TICEvalManager ticEvalManager;
    private UploadFileManager uploadFileManager;
    /**
     * Schedules the automatic advance after robot audio; update and onDetach cancel it so a stale
     * timer does not post nextQuestion for an old question.
     */
    private Timer robotReadTimer;
    private AudioManager audioManager;
    /**
     * Held weakly, so the dialog does not keep the listener alive; createTempSolution dereferences
     * this reference in multi-user rooms, so it must be set before such an evaluation finishes.
     */
    public WeakReference<OnInteractTalkEvalSuccessListener> listenerWeakReference;
    /**
     * Question currently being read; set only by getQuestionIndex, and read by recording, upload,
     * robot playback and rendering.
     */
    private TextReadQuizData currentTextReadQuizData;
    private String selfUserId;
    private ClassroomQuiz classroomQuiz;
    /**
     * Local, not yet submitted result of the last accepted evaluation; getCommunicationSolution
     * returns it only while it matches the current question and round, and startRecord and update
     * clear it.
     */
    private CommunicationSolution solution;
    private View view;
    private RelativeLayout rootView;
    private TextView readCountTv;
    private ImageView recordBtn;
    private RoundTextView scoreRtv;
    private TextView foreignTextTv;
    private ImageView refreshIv;
    private RoundTextView completeRtv;
    private ImageView closeIv;
    private CircleImageView imuserImgCiv;
    private TextView imuserNameTv;
    private ShadowRelativeLayout readingSrl;
    private ShadowRelativeLayout resultSrl;

    /** The quiz's excellent threshold on the 0-5 score scale; 4.0 when the quiz sets none. */
    private double excellentThreshold() {
        Double threshold = classroomQuiz.communicationRoomQuestion.difficultyConfig.excellentThreshold;
        return threshold == null ? 4.0d : threshold;
    }

    /** The quiz's good threshold on the 0-5 score scale; 2.5 when the quiz sets none. */
    private double goodThreshold() {
        Double threshold = classroomQuiz.communicationRoomQuestion.difficultyConfig.goodThreshold;
        return threshold == null ? 2.5d : threshold;
    }

    /**
     * Returns null without creating anything when the activity is already destroyed. The quiz
     * travels as a JSON string in the fragment arguments, and initData deserializes it back. Any
     * exception from show is caught and the instance is returned regardless.
     */
    public static InteractTalkDialog start(BaseActivity activity, ClassroomQuiz classroomQuiz, String selfUserId) {
        if (activity.isDestroyedCompatible()) {
            return null;
        }
        InteractTalkDialog interactTalkDialog = new InteractTalkDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_CLASSROOM_QUIZ, DataUtils.Obj2JsonStr(classroomQuiz));
        bundle.putString(PARAMS_USER_ID, selfUserId);
        interactTalkDialog.setArguments(bundle);
        try {
            interactTalkDialog.show(activity.getSupportFragmentManager(), "");
        } catch (Exception e) {

        }
        return interactTalkDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be TICClassMainLandScopeActivity, or this cast fails; its user lookups,
        // audio muting and network manager are used throughout.
        activity = (TICClassMainLandScopeActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The dialog fills the screen at bottom gravity and cannot be cancelled, so leaving goes
        // through the close icon, which processCommunicationRoom hides during the dialogue and
        // initResultView shows again.
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_interact_talk);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setCancelable(false);
        // Back is consumed so it cannot close the dialog; volume keys are applied to the music
        // stream with the system volume UI and feedback sound, and returning true stops further
        // handling of them.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            }
            return false;
        });
        // Order matters: initData rebuilds classroomQuiz and the managers, initView binds the
        // views, and only then can update render the initial room, since it uses both.
        initData();
        initView();
        update(classroomQuiz.communicationRoom);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording in progress is stopped when the fragment pauses; stopRecord shows a loading
        // overlay that the TICEvalManager callbacks later hide.
        if (status == STATUS_RECORD) {
            stopRecord();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the robot-read timer here keeps its task from posting nextQuestion after the
        // fragment is gone.
        EventManager.GetInstance().getEventBus().unregister(this);
        if (robotReadTimer != null) {
            robotReadTimer.cancel();
        }
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        // Muting at the end of this method relies on classroomQuiz and activity being set first.
        classroomQuiz = DataUtils.JsonStr2Obj(bundle.getString(PARAMS_CLASSROOM_QUIZ), ClassroomQuiz.class);
        selfUserId = bundle.getString(PARAMS_USER_ID);
        ticEvalManager = new TICEvalManager(activity);
        mediaManager = MediaManager.GetInstance(activity);
        uploadFileManager = UploadFileManager.getInstance();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        muteAllRemoteAudioExceptSameCommunicationRoom();
    }

    private void initView() {
        rootView = (RelativeLayout) dialog.findViewById(R.id.root);
        readCountTv = (TextView) dialog.findViewById(R.id.read_count_tv);
        recordBtn = dialog.findViewById(R.id.record_btn);
        scoreRtv = dialog.findViewById(R.id.score_rtv);
        foreignTextTv = dialog.findViewById(R.id.foreign_text_tv);
        refreshIv = dialog.findViewById(R.id.refresh_iv);
        completeRtv = dialog.findViewById(R.id.complete_rtv);
        closeIv = dialog.findViewById(R.id.close_iv);
        imuserImgCiv = dialog.findViewById(R.id.reading_imuser_img_civ);
        imuserNameTv = dialog.findViewById(R.id.reading_imuser_name_tv);
        readingSrl = dialog.findViewById(R.id.reading_srl);
        resultSrl = dialog.findViewById(R.id.result_srl);
        closeIv.setOnClickListener(v -> dismiss());
        // Refresh is ignored while recording; a tap inside the activity's minimum refresh interval
        // shows a message instead of reloading the room.
        refreshIv.setOnClickListener(v -> {
            if (status == STATUS_RECORD) {
                return;
            }
            if (ViewUtils.isFastClick(TICClassMainLandScopeActivity.MIN_REFRESH_TIME)) {
                activity.showText(Utils.getApp().getString(R.string.st_string_id1026));
            } else {
                getCommunicationRoomDetail();
            }
        });
        // Submitting is ignored while recording; uploadAudio itself does nothing unless a local
        // solution matches the current question and round.
        completeRtv.setOnClickListener(v -> {
            if (status == STATUS_RECORD) {
                return;
            }
            uploadAudio(currentTextReadQuizData);
        });

        // Each raw captured microphone frame from TRTC is handed to ticEvalManager with its sample
        // rate; the other frame callbacks are left empty. The listener is set on the shared TRTC
        // instance rather than per recording.
        TICManager.getInstance()
                .getTRTCClound()
                .setAudioFrameListener(new TRTCCloudListener.TRTCAudioFrameListener() {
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
        // stopRecord itself leaves status unchanged, so a tap that stops a recording also starts a
        // new one only if a TICEvalManager callback has already reset status to STATUS_INIT. Taps
        // during conversion or evaluation do nothing.
        recordBtn.setOnClickListener(v -> {
            if (status == STATUS_RECORD) {
                stopRecord();
            }

            if (status == STATUS_INIT) {
                startRecord();
            }
        });
    }

    /**
     * Builds the end-of-dialogue report from the quiz fetched by getClassroomQuizDetail. The local
     * user is moved to the front of the list, then the first entry fills the first panel and the
     * second, if any, the second panel; otherwise that panel is made invisible.
     */
    private void initResultView() {
        closeIv.setVisibility(View.VISIBLE);
        readingSrl.setVisibility(View.GONE);
        resultSrl.setVisibility(View.VISIBLE);
        LinearLayout imuser1InfoLl = (LinearLayout) dialog.findViewById(R.id.result_imuser1_info_ll);
        CircleImageView imuser1ImgCiv = (CircleImageView) dialog.findViewById(R.id.result_imuser1_img_civ);
        TextView imuser1NameTv = (TextView) dialog.findViewById(R.id.result_imuser1_name_tv);
        TextView imuser1ScoreTv = (TextView) dialog.findViewById(R.id.result_imuser1_score_tv);
        RecyclerView imuser1ScoreRv = (RecyclerView) dialog.findViewById(R.id.result_imuser1_score_rv);
        LinearLayout imuser2InfoLl = (LinearLayout) dialog.findViewById(R.id.result_imuser2_info_ll);
        CircleImageView imuser2ImgCiv = (CircleImageView) dialog.findViewById(R.id.result_imuser2_img_civ);
        TextView imuser2NameTv = (TextView) dialog.findViewById(R.id.result_imuser2_name_tv);
        TextView imuser2ScoreTv = (TextView) dialog.findViewById(R.id.result_imuser2_score_tv);
        RecyclerView imuser2ScoreRv = (RecyclerView) dialog.findViewById(R.id.result_imuser2_score_rv);

        // Each user's turns are laid out four per row.
        imuser1ScoreRv.setLayoutManager(new GridLayoutManager(activity, 4));
        imuser2ScoreRv.setLayoutManager(new GridLayoutManager(activity, 4));
        List<String> userIds = classroomQuiz.communicationRoom.users;
        List<Map<Long, Integer>> rounds = classroomQuiz.communicationRoomQuestion.rounds;
        List<TextReadQuizData> questions = classroomQuiz.communicationRoomQuestion.questions;
        List<ImUserTalkResult> talkResultList = new ArrayList();
        // Users are indexed by their position u in the room's users list, the same index the
        // rounds maps use to assign a question to a reader.
        for (int u = 0; u < userIds.size(); u++) {
            ImUserTalkResult userTalkResult = new ImUserTalkResult();
            IMUser tempImUser = getUserById(userIds.get(u));
            userTalkResult.imUser = tempImUser;
            CommunicationAnswer communicationAnswer = null;
            if (StringUtils.equals(tempImUser.identifier, selfUserId)) {
                // The local user's entry goes to the front and takes its answer from selfAnswer;
                // any other user's entry is appended and looks up partnerAnswers.
                talkResultList.add(0, userTalkResult);
                if (classroomQuiz.selfAnswer != null) {
                    communicationAnswer = classroomQuiz.selfAnswer.communicationAnswer;
                }
            } else {
                talkResultList.add(userTalkResult);
                communicationAnswer = getAnswerByUserId(tempImUser.identifier);
            }
            userTalkResult.talkAnswerList = new ArrayList<>();
            int totalScore = 0;
            for (int r = 0; r < rounds.size(); r++) {
                Map<Long, Integer> roundMap = rounds.get(r);
                for (int q = 0; q < questions.size(); q++) {
                    TextReadQuizData textReadQuizData = questions.get(q);
                    // A turn belongs to user u when this round's map assigns the question id to
                    // index u; turns assigned to the robot index match no user and appear in no
                    // report.
                    if (roundMap.get(textReadQuizData.id) == u) {
                        TalkAnswer talkAnswer = new TalkAnswer();
                        userTalkResult.talkAnswerList.add(talkAnswer);
                        talkAnswer.textReadQuizData = textReadQuizData;
                        talkAnswer.roundIdx = r;
                        // Without an answer the turn is still listed, with no solution, and so
                        // counts toward the average as zero.
                        if (communicationAnswer == null) {
                            continue;
                        }
                        if (!DataUtils.isListEmpty(communicationAnswer.solutions)) {
                            List<CommunicationSolution> solutions = communicationAnswer.solutions;
                            for (int s = 0; s < solutions.size(); s++) {
                                CommunicationSolution solution = solutions.get(s);
                                // Only the first solution with the same round and question is
                                // used.
                                if (solution.roundIdx == talkAnswer.roundIdx && solution.questionId == talkAnswer.textReadQuizData.id) {
                                    talkAnswer.solution = solution;
                                    totalScore = totalScore + solution.score;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (userTalkResult.talkAnswerList.size() > 0) {
                // Unanswered turns count as zero in the average. For example, scores 80 and 90
                // with one unanswered turn give round(170 / 3.0) = 57.
                userTalkResult.aveScore = Math.round(totalScore * 1.0f / userTalkResult.talkAnswerList.size());
            }
        }

        // Index 0 is the local user when present in the room; otherwise it is whichever user came
        // first in users.
        ImUserTalkResult userTalkResultOne = talkResultList.get(0);
        imuser1NameTv.setText(userTalkResultOne.imUser.name);
        imuser1ScoreTv.setText(userTalkResultOne.aveScore + Utils.getApp().getString(R.string.st_string_id663));
        ImageManager.GetInstance()
                .displayGlideImage(activity, userTalkResultOne.imUser.portraitUrl, imuser1ImgCiv, R.drawable.img_boy);
        imuser1ScoreRv.setAdapter(new ReportAdapter(R.layout.item_interact_dialogue_report, userTalkResultOne.talkAnswerList));
        // Only two result panels exist, so entries past the second are not shown.
        if (talkResultList.size() > 1) {
            imuser2InfoLl.setVisibility(View.VISIBLE);
            ImUserTalkResult userTalkResultTwo = talkResultList.get(1);
            imuser2NameTv.setText(userTalkResultTwo.imUser.name);
            imuser2ScoreTv.setText(userTalkResultTwo.aveScore + Utils.getApp().getString(R.string.st_string_id663));
            ImageManager.GetInstance()
                    .displayGlideImage(activity, userTalkResultTwo.imUser.portraitUrl, imuser2ImgCiv, R.drawable.img_boy);
            imuser2ScoreRv.setAdapter(new ReportAdapter(R.layout.item_interact_dialogue_report, userTalkResultTwo.talkAnswerList));
        } else {
            imuser2InfoLl.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnInteractTalkEvalSuccessListener(OnInteractTalkEvalSuccessListener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }

    private IMUser getUserById(String userId) {
        return activity.getIMUser(userId);
    }

    /**
     * Linear search of partnerAnswers by the answer's user identifier; returns null for an empty
     * list or no match.
     */
    private CommunicationAnswer getAnswerByUserId(String userId) {
        List<ClassroomQuizAnswer> partnerAnswers = classroomQuiz.partnerAnswers;
        if (!DataUtils.isListEmpty(partnerAnswers)) {
            for (ClassroomQuizAnswer answer : partnerAnswers) {
                if (StringUtils.equals(userId, answer.imUser.identifier)) {
                    return answer.communicationAnswer;
                }
            }
        }
        return null;
    }

    /**
     * Status is set to STATUS_RECORD before processAllCommunicationRoomAudio so that call mutes
     * the room partners and the first roleType 1 user. Clearing solution first makes
     * updateDialogueView show the plain text and hide the score and complete button for the new
     * attempt.
     */
    private void startRecord() {
        ViewUtils.hideLoading(rootView);
        status = STATUS_RECORD;
        processAllCommunicationRoomAudio();
        solution = null;
        updateDialogueView(getCommunicationSolution(currentTextReadQuizData.id, classroomQuiz.communicationRoom.curRound));
        updateRefreshBtnVisibility();
        recordBtn.setImageResource(R.drawable.anim_live_recording);
        AnimationDrawable animationDrawable = (AnimationDrawable) recordBtn.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        // Each callback that ends an attempt sets status back to STATUS_INIT before
        // processAllCommunicationRoomAudio, so that call unmutes the same users, and then shows
        // the refresh icon again. The audio is recorded to the homework answer recording path.
        ticEvalManager.startRecord(currentTextReadQuizData, HomeworkManager.GetInstance().getAnswerAudioRecordPath(), new TICEvalManager.OnTicEvalListener() {
            @Override
            public void onInterrupt() {
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                processAllCommunicationRoomAudio();
                updateRefreshBtnVisibility();
            }

            @Override
            public void onStartConvertAudio() {
                // These stage callbacks only update status, which stopRead uses to decide what to
                // cancel.
                status = STATUS_COVERT_AUDIO;
            }

            @Override
            public void onStartEval() {
                status = STATUS_EVAL;
            }

            @Override
            public void onEvalSuccess(TextReadQuizData textReadQuizData, RecordEvalResult evalResult, String audioPath) {
                // A rejected evaluation is treated as a failure, with the reject text as the
                // message shown.
                if (evalResult.evalResult.isRejected) {
                    RecordEvalError error = new RecordEvalError();
                    error.message = evalResult.evalResult.rejectText;
                    onFailure(error);
                } else {
                    status = STATUS_INIT;
                    ViewUtils.hideLoading(rootView);
                    processAllCommunicationRoomAudio();
                    updateRefreshBtnVisibility();
                    createTempSolution(textReadQuizData, evalResult, audioPath);
                }
            }

            @Override
            public void onFailure(RecordEvalError error) {
                // stopRead runs while status still holds the failed stage, so an evaluation in
                // progress is cancelled before status is forced back to STATUS_INIT.
                stopRead();
                ViewUtils.hideLoading(rootView);
                activity.showText(error.message);
                status = STATUS_INIT;
                processAllCommunicationRoomAudio();
                updateRefreshBtnVisibility();
            }
        });
    }

    /**
     * Only ends capture; status stays STATUS_RECORD and the transparent loading overlay is left
     * for the TICEvalManager callbacks to reset and hide. The animation is stopped before the
     * drawable is swapped back to the microphone icon.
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

    /**
     * Drops the result when the room has moved to another question while the evaluation ran.
     */
    private void createTempSolution(TextReadQuizData textReadQuizData, RecordEvalResult evalResult, String audioPath) {
        if (textReadQuizData.id != classroomQuiz.communicationRoom.curQuestionId) {
            return;
        }
        solution = new CommunicationSolution();
        solution.questionId = textReadQuizData.id;
        solution.roundIdx = classroomQuiz.communicationRoom.curRound;
        if (textReadQuizData.enableAutoEvaluation) {
            // sentenceScore is on the 0-5 scale and is stretched to 0-100 with truncation: 4.5
            // gives 90, while 4.26 gives 85.2 and is cut to 85.
            solution.score = (int) (evalResult.evalResult.sentenceScore * 20.0);
            List<WordScore> wordScoreList = evalResult.evalResult.wordScores;
            // Word scores are copied into the interact_class WordScore type that
            // CommunicationSolution carries; when auto evaluation is off no word scores or score
            // are set here.
            solution.wordScores = new ArrayList<>();
            for (int i = 0; i < wordScoreList.size(); i++) {
                WordScore oldWordScore = wordScoreList.get(i);
                com.zalbevia.student.response.vo.interact_class.WordScore wordScore = new com.zalbevia.student.response.vo.interact_class.WordScore();
                wordScore.word = oldWordScore.word;
                wordScore.score = oldWordScore.score;
                solution.wordScores.add(wordScore);
            }
        }
        solution.audioPath = audioPath;
        updateDialogueView(solution);
        // The listener is told only when the room has more than one user, with the quiz id, type,
        // the new solution and the room's users.
        if (classroomQuiz.communicationRoom.users.size() > 1) {
            OnInteractTalkEvalSuccessListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onInteractTalkEvalSuccess(classroomQuiz.id, classroomQuiz.type, solution, classroomQuiz.communicationRoom.users);
            }
        }
    }

    /**
     * Public entry for a new room state, also used at creation and after every room reload. It
     * drops the local solution, cancels robot playback and its timer, stops any recording or
     * evaluation, unmutes the room's audio, then renders the room.
     */
    public void update(CommunicationRoom communicationRoom) {
        solution = null;
        classroomQuiz.communicationRoom = communicationRoom;
        if (robotReadTimer != null) {
            robotReadTimer.cancel();
        }
        mediaManager.stopPlayAudio();
        stopRead();
        muteAllCommunicationRoomAudio(false);
        processCommunicationRoom();
    }

    /**
     * Sends the current room id, question id and round to the server's nextQuestion call, then
     * reloads the room; the overlay is left up on success because getCommunicationRoomDetail shows
     * and hides its own.
     */
    public void nextQuestion() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        activity.getNetworkManager()
                .nextQuestion(classroomQuiz.communicationRoom.id, classroomQuiz.communicationRoom.curQuestionId, classroomQuiz.communicationRoom.curRound, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        getCommunicationRoomDetail();
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        ViewUtils.hideLoading(rootView);
                        activity.getNetworkManager().handleNetworkFailure(exception, t);
                    }
                });
    }

    /**
     * Once the room has ended, all remote audio is unmuted and the final quiz fetched for the
     * report. Otherwise the reader, question and counter are shown, and the turn decides between
     * robot playback, the local record button, or waiting with the button hidden for a partner.
     * updateCurrentQuestionInfo must run before the robot branch, because it sets
     * currentTextReadQuizData, whose audioUrl that branch plays.
     */
    private void processCommunicationRoom() {
        if (isDialogueEnd()) {
            muteAllRemoteAudio(false);
            getClassroomQuizDetail();
        } else {
            closeIv.setVisibility(View.GONE);
            setCurrentReadImUserInfo();
            updateCurrentQuestionInfo();
            if (needRobotRead()) {
                recordBtn.setVisibility(View.INVISIBLE);
                String aiAudioUrl = currentTextReadQuizData.audioUrl;
                // Robot audio is played from the local download path derived from the question's
                // audio url.
                mediaManager.startPlayAudio(GlobalSettingManager.GetDownloadSavePath(aiAudioUrl));
                // advance to the next question once the robot's audio has finished playing
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the timer's own thread, so nextQuestion is posted to
                        // the UI thread through the record button before it touches views.
                        recordBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                nextQuestion();
                            }
                        });
                    }
                };
                robotReadTimer = new Timer();
                // The delay equals the downloaded file's duration as reported by MediaManager, so
                // the advance fires when playback would end.
                long duration = MediaManager.getDuration(GlobalSettingManager.GetDownloadSavePath(aiAudioUrl));
                robotReadTimer.schedule(task, duration);
            } else if (needSelfRead()) {
                recordBtn.setVisibility(View.VISIBLE);
            } else {
                recordBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With no matching class member, as on a robot turn, a default portrait and a fixed default
     * name are shown.
     */
    private void setCurrentReadImUserInfo() {
        IMUser currentReadImUSer = getCurrentReadImUSer();
        if (currentReadImUSer == null) {
            imuserImgCiv.setImageResource(R.drawable.img_boy);
            imuserNameTv.setText("小乐同学");
        } else {
            ImageManager.GetInstance()
                    .displayGlideImage(activity, currentReadImUSer.portraitUrl, imuserImgCiv, R.drawable.img_boy);
            imuserNameTv.setText(currentReadImUSer.name);
        }
    }

    /**
     * getQuestionIndex runs first because it also sets currentTextReadQuizData, which the next
     * line reads. The counter is 1-based, so the third of five questions shows 3/5.
     */
    private void updateCurrentQuestionInfo() {
        int index = getQuestionIndex();
        updateDialogueView(getCommunicationSolution(currentTextReadQuizData.id, classroomQuiz.communicationRoom.curRound));
        readCountTv.setText(index + "/" + classroomQuiz.communicationRoomQuestion.questions.size());
    }

    private boolean isDialogueEnd() {
        // A room status of 3 is the only value treated as the end of the dialogue.
        if (classroomQuiz.communicationRoom.status == 3) {
            return true;
        }
        return false;
    }

    /**
     * Expects the reader index to be inside the users list; processCommunicationRoom checks
     * needRobotRead first, so a robot index does not reach this lookup from there.
     */
    private boolean needSelfRead() {
        Integer userIdx = getCurrentReadUserIndex();
        if (StringUtils.equals(classroomQuiz.communicationRoom.users.get(userIdx), selfUserId)) {
            return true;
        }
        return false;
    }

    /**
     * Any index at or past the end of users is a robot turn; with two users, index 2 means the
     * robot reads.
     */
    private boolean needRobotRead() {
        int userIdx = getCurrentReadUserIndex();
        if (userIdx >= classroomQuiz.communicationRoom.users.size()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the member only when the reader's id is also among the activity's current user ids;
     * a robot turn or a user absent from that list gives null.
     */
    private IMUser getCurrentReadImUSer() {
        Integer userIdx = getCurrentReadUserIndex();
        if (userIdx < classroomQuiz.communicationRoom.users.size()) {
            String userId = classroomQuiz.communicationRoom.users.get(userIdx);
            List<String> allUserIds = activity.getAllUserIds();
            for (int j = 0; j < allUserIds.size(); j++) {
                if (StringUtils.equals(userId, allUserIds.get(j))) {
                    return getUserById(userId);
                }
            }
        }
        return null;
    }

    /**
     * rounds holds one map per round from question id to reader index. For example, with rounds[0]
     * = {101: 0, 102: 1, 103: 2}, round 0 and question 102 give index 1, the second user.
     */
    private int getCurrentReadUserIndex() {
        int round = classroomQuiz.communicationRoom.curRound;
        return classroomQuiz.communicationRoomQuestion.rounds.get(round).get(classroomQuiz.communicationRoom.curQuestionId);
    }

    /**
     * Shows a partner's evaluated solution pushed from outside, only for a room member and only
     * for the current round and question. It is rendered without being stored in solution, so
     * completing still submits only the local result.
     */
    public void updateImUserEvalSolution(String userId, CommunicationSolution solution) {
        CommunicationRoom communicationRoom = classroomQuiz.communicationRoom;
        if (communicationRoom.users.contains(userId) && communicationRoom.curRound == solution.roundIdx && communicationRoom.curQuestionId == solution.questionId) {
            updateDialogueView(solution);
        }
    }

    /**
     * Returns early when the fragment is no longer attached, because the rendering below uses
     * getResources and the activity. A null solution shows the plain text and hides both the score
     * and the complete button.
     */
    private void updateDialogueView(CommunicationSolution solution) {
        if (!isAdded()) {
            return;
        }
        if (solution == null) {
            foreignTextTv.setText(currentTextReadQuizData.foreignText);
            scoreRtv.setVisibility(View.GONE);
            completeRtv.setVisibility(View.INVISIBLE);
        } else {
            if (currentTextReadQuizData.enableAutoEvaluation) {
                foreignTextTv.setText(getSpannableStringBuilder(currentTextReadQuizData, solution));
                FixStringSpannableTextViewUtil.fix(foreignTextTv, getSpannableStringBuilder(currentTextReadQuizData, solution));
                // The score is converted back to a 0-5 range to compare with the thresholds. For
                // example, 86 becomes 4.3. Like the span coloring below, missing thresholds
                // default to 4.0 / 2.5.
                double bezierScore = solution.score * 1f / 20;
                double excellentScore = excellentThreshold();
                double goodScore = goodThreshold();
                // A score exactly on the excellent threshold is green and one exactly on the good
                // threshold is yellow; with the defaults, 60 becomes 3.0 and is yellow, and 45
                // becomes 2.25 and is red.
                if (bezierScore >= excellentScore) {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.green_f));
                } else if (bezierScore < goodScore) {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.red_k));
                } else {
                    scoreRtv.setSolidColor(ContextCompat.getColor(activity, R.color.yellow_l));
                }
                scoreRtv.setText(solution.score + "");
                scoreRtv.setVisibility(View.VISIBLE);
            } else {
                foreignTextTv.setText(currentTextReadQuizData.foreignText);
                scoreRtv.setVisibility(View.GONE);
            }
            // The complete button appears only on the local user's turn, so a partner's solution
            // shown through updateImUserEvalSolution does not offer submission.
            if (needSelfRead()) {
                completeRtv.setVisibility(View.VISIBLE);
            } else {
                completeRtv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refresh is visible only in STATUS_INIT, so it is hidden through recording, conversion and
     * evaluation.
     */
    private void updateRefreshBtnVisibility() {
        if (status == STATUS_INIT) {
            refreshIv.setVisibility(View.VISIBLE);
        } else {
            refreshIv.setVisibility(View.GONE);
        }
    }

    /**
     * Always interrupts ticEvalManager, then undoes the current stage: recording is ended through
     * stopRecord with status left for the callbacks, evaluation and upload are cancelled with the
     * overlay hidden and status forced to STATUS_INIT, and idle or conversion need nothing more.
     */
    public void stopRead() {
        ticEvalManager.interrupt();
        switch (status) {
            case STATUS_RECORD:
                stopRecord();
                break;
            case STATUS_EVAL:
                ticEvalManager.cancel();
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                break;
            case STATUS_UPLOAD:
                uploadFileManager.cancel();
                activity.getNetworkManager().cancelAllRequest();
                ViewUtils.hideLoading(rootView);
                status = STATUS_INIT;
                break;
        }
    }

    /**
     * Remaps a 0-5 word score through the quiz's curve: the score is scaled to 0-1, BezierUtils
     * solves y for that x with scoreMapX1, scoreMapX2, scoreMapY1 and scoreMapY2, and y is scaled
     * back by 5, so a score of 4 enters as 0.8. Only word colours use this; sentence and report
     * colours divide the 0-100 score by 20 directly. A null score maps to 0.
     */
    public double getBezierScore(Double score) {
        if (score == null) {
            return 0;
        }
        DifficultyConfig difficultyConfig = classroomQuiz.communicationRoomQuestion.difficultyConfig;
        double y = BezierUtils.resolveYFromX(score / 5, difficultyConfig.scoreMapX1, difficultyConfig.scoreMapX2, difficultyConfig.scoreMapY1, difficultyConfig.scoreMapY2);
        return y * 5;
    }


    /**
     * Returns the local solution only for the given question and round, so a result from an
     * earlier turn is not rendered or uploaded for a new one.
     */
    private CommunicationSolution getCommunicationSolution(long qid, int round) {
        if (solution != null && solution.questionId == qid && solution.roundIdx == round) {
            return solution;
        }
        return null;
    }

    /**
     * Besides returning the 1-based position of curQuestionId, this sets currentTextReadQuizData;
     * when the id is not found it returns 1 and leaves the previous question in place.
     */
    public int getQuestionIndex() {
        int questionIdx = 1;
        List<TextReadQuizData> questions = classroomQuiz.communicationRoomQuestion.questions;
        for (int i = 0; i < questions.size(); i++) {
            TextReadQuizData quiz = questions.get(i);
            if (quiz.id == classroomQuiz.communicationRoom.curQuestionId) {
                currentTextReadQuizData = quiz;
                questionIdx = i + 1;
                break;
            }
        }
        return questionIdx;
    }

    /**
     * Colours each evaluated word in the question text by its curve-mapped score, keeping the
     * text's own casing and the plain text between words; returns null for empty text. The wordMap
     * rewrite replaces evaluator words with their mapped forms inside the solution's own word
     * list, so the change stays on the solution.
     */
    public SpannableStringBuilder getSpannableStringBuilder(TextReadQuizData textReadQuizData, CommunicationSolution solution) {
        if (StringUtils.isEmpty(textReadQuizData.foreignText)) {
            return null;
        }
        String foreignText = textReadQuizData.foreignText;
        List<com.zalbevia.student.response.vo.interact_class.WordScore> wordScoreList = solution.wordScores;
        if (textReadQuizData.evalContent.wordMap != null) {
            for (com.zalbevia.student.response.vo.interact_class.WordScore ws : wordScoreList) {
                String transformWord = textReadQuizData.evalContent.wordMap.get(ws.word);
                if (StringUtils.isNotEmpty(transformWord)) {
                    ws.word = transformWord;
                }
            }
        }
        boolean isFirst = true;
        int lastTmpMark = 0;
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        // Searches run on a lowercased copy while output is cut from the original, so matching
        // ignores case; both copies get identical replacements to stay in step.
        StringBuilder sb_lower = new StringBuilder(foreignText.toLowerCase());
        StringBuilder sb_upper = new StringBuilder(foreignText);

        for (com.zalbevia.student.response.vo.interact_class.WordScore w : wordScoreList) {
            // Words not found in the remaining text are skipped without output. For example, text
            // 'Hi, Tom.' with words 'hi' and 'tom': 'Hi' is coloured at 0 and 0-2 blanked, then
            // 'tom' is found at 4, ', ' is appended plain, 'Tom' coloured, 2-7 blanked, and the
            // trailing '.' is added after the loop.
            int pos = sb_lower.indexOf(w.word.toLowerCase());
            if (pos != -1) {
                int tag = pos - lastTmpMark;
                if (isFirst) {
                    if (tag > 0) {
                        spanString.append(sb_upper.substring(0, pos));
                    }
                    isFirst = false;
                } else {
                    if (tag > 0) {
                        spanString.append(sb_upper.substring(lastTmpMark, pos));
                    }
                }
                double excellentScore = excellentThreshold();
                double goodScore = goodThreshold();
                double bzsc = getBezierScore(w.score);
                if (bzsc >= excellentScore) {
                    spanString.append(ViewUtils.getColorString(sb_upper.substring(pos, w.word.length() + pos), getResources().getColor(R.color.green_a)));
                } else if (bzsc < goodScore) {
                    spanString.append(ViewUtils.getColorString(sb_upper.substring(pos, w.word.length() + pos), getResources().getColor(R.color.red_a)));
                } else {
                    spanString.append(ViewUtils.getColorString(sb_upper.substring(pos, w.word.length() + pos), getResources().getColor(R.color.orange_b)));
                }
                // blank out the consumed text so later words are searched after it
                if (lastTmpMark < pos + w.word.length()) {
                    // Spaces replace the region one for one, so both builders keep their length
                    // and positions found later still index the original text.
                    StringBuilder sbTrans = new StringBuilder();
                    for (int i = 0; i < w.word.length() + pos - lastTmpMark; i++) {
                        sbTrans.append(" ");
                    }
                    sb_lower.replace(lastTmpMark, w.word.length() + pos, sbTrans.toString());
                    sb_upper.replace(lastTmpMark, w.word.length() + pos, sbTrans.toString());
                }
                // lastTmpMark is the end of the last coloured word, where the next plain segment
                // starts.
                lastTmpMark = pos + w.word.length();
            }
        }
        // Whatever follows the last matched word is appended uncoloured; with no matches this is
        // the whole text.
        if (sb_upper.length() - lastTmpMark > 0) {
            spanString.append(sb_upper.substring(lastTmpMark, sb_upper.length()));
        }
        return spanString;
    }

    /**
     * Mutes every class member outside this room except users whose roleType is 1, who stay
     * audible; it runs only from initData.
     */
    private void muteAllRemoteAudioExceptSameCommunicationRoom() {
        List<String> userIds = classroomQuiz.communicationRoom.users;
        List<String> allUserIds = activity.getAllUserIds();
        for (int i = 0; i < allUserIds.size(); i++) {
            String userId = allUserIds.get(i);
            IMUser imUser = getUserById(userId);
            if (imUser.roleType != 1 && !userIds.contains(userId)) {
                activity.muteRemoteAudio(Arrays.asList(imUser.identifier), true);
            }
        }
    }

    /**
     * Applies to every user id the activity knows; used with false when the dialogue ends to
     * restore all audio.
     */
    private void muteAllRemoteAudio(boolean mute) {
        activity.muteRemoteAudio(activity.getAllUserIds(), mute);
    }

    /**
     * Room audio is muted exactly while the local user records.
     */
    private void processAllCommunicationRoomAudio() {
        muteAllCommunicationRoomAudio(status == STATUS_RECORD);
    }

    /**
     * Covers each room member except the local user, plus only the first user with roleType 1 in
     * the activity's list.
     */
    private void muteAllCommunicationRoomAudio(boolean mute) {
        List<String> userIds = classroomQuiz.communicationRoom.users;
        for (int i = 0; i < userIds.size(); i++) {
            String uid = userIds.get(i);
            if (StringUtils.equals(uid, selfUserId)) {
                continue;
            }
            activity.muteRemoteAudio(Arrays.asList(uid), mute);
        }
        List<String> allUserIds = activity.getAllUserIds();
        for (int i = 0; i < allUserIds.size(); i++) {
            String userId = allUserIds.get(i);
            IMUser imUser = getUserById(userId);
            if (imUser.roleType == 1) {
                activity.muteRemoteAudio(Arrays.asList(imUser.identifier), mute);
                break;
            }
        }
    }

    /**
     * Reloads the room from the server and hands it to update, which resets and re-renders the
     * turn; failures hide the overlay and go to the network manager's handler.
     */
    private void getCommunicationRoomDetail() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        activity.getNetworkManager()
                .getCommunicationRoomDetail(classroomQuiz.communicationRoom.id, new RequestListener<CommunicationRoomDetailResponse>() {
                    @Override
                    public void onSuccess(CommunicationRoomDetailResponse response) {
                        ViewUtils.hideLoading(rootView);
                        update(response.classroomQuizCommunicationRoomDetail);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        ViewUtils.hideLoading(rootView);
                        activity.getNetworkManager().handleNetworkFailure(exception, t);
                    }
                });
    }

    /**
     * Fetches the quiz for the report once the room has ended.
     */
    private void getClassroomQuizDetail() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        activity.getNetworkManager()
                .getClassroomQuizDetail(classroomQuiz.id, new RequestListener<ClassroomQuizDetailResponse>() {
                    @Override
                    public void onSuccess(ClassroomQuizDetailResponse response) {
                        ViewUtils.hideLoading(rootView);
                        // The quiz is replaced with the server copy, when the response carries one, so
                        // the result view uses the final answers, including selfAnswer and partnerAnswers.
                        classroomQuiz = response.quiz != null ? response.quiz : classroomQuiz;
                        initResultView();
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        ViewUtils.hideLoading(rootView);
                        activity.getNetworkManager().handleNetworkFailure(exception, t);
                    }
                });
    }

    /**
     * Uploads the local recording for the current question and round, stores the returned file
     * name on the solution and then submits it; without a matching solution nothing happens. The
     * overlay stays up across both requests and is hidden when submission ends or the upload
     * fails.
     */
    private void uploadAudio(TextReadQuizData textReadQuizData) {
        CommunicationSolution soln = getCommunicationSolution(textReadQuizData.id, classroomQuiz.communicationRoom.curRound);
        if (soln == null) {
            return;
        }
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        uploadFileManager.uploadFile(soln.audioPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                soln.audioName = response.fileName;
                submitPartQuiz(textReadQuizData, soln);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                activity.getNetworkManager().handleNetworkFailure(exception, t);
                ViewUtils.hideLoading(rootView);
            }
        });
    }

    /**
     * Sends the quiz id and type, room id, question and local solution; the loading overlay is
     * hidden on either outcome.
     */
    private void submitPartQuiz(TextReadQuizData textReadQuizData, CommunicationSolution selfSolution) {
        activity.getNetworkManager()
                .submitPartQuiz(classroomQuiz.id, classroomQuiz.type, classroomQuiz.communicationRoom.id, textReadQuizData, null, selfSolution, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ViewUtils.hideLoading(rootView);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        activity.getNetworkManager().handleNetworkFailure(exception, t);
                        ViewUtils.hideLoading(rootView);
                    }
                });
    }

    /**
     * One cell per turn in a user's report, coloured against the quiz thresholds using the raw
     * score divided by 20.
     */
    class ReportAdapter extends BaseQuickAdapter<TalkAnswer, BaseViewHolder> {

        public ReportAdapter(int layoutResId, @Nullable List<TalkAnswer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TalkAnswer item) {

            RoundTextView itemScoreRtv = helper.getView(R.id.item_score_rtv);
            double bezier = 0;
            // Without auto evaluation or an answer the cell shows 0 and its value stays 0, so it
            // is red unless the good threshold is 0 or less. For example, 85 gives 4.25, green
            // with the default 4.0.
            if (item.textReadQuizData.enableAutoEvaluation && item.solution != null) {
                itemScoreRtv.setText(item.solution.score + "");
                bezier = item.solution.score / 20F;
            } else {
                itemScoreRtv.setText("0");
            }

            double excellentScore = excellentThreshold();
            double goodScore = goodThreshold();
            if (bezier >= excellentScore) {
                itemScoreRtv.setSolidColor(InteractTalkDialog.this.getResources().getColor(R.color.green_a));
            } else if (bezier < goodScore) {
                itemScoreRtv.setSolidColor(InteractTalkDialog.this.getResources().getColor(R.color.red_a));
            } else {
                itemScoreRtv.setSolidColor(InteractTalkDialog.this.getResources().getColor(R.color.orange_b));
            }
        }
    }

    /**
     * One user's report: their turns in round order, then question list order, and the rounded
     * average score.
     */
    class ImUserTalkResult {
        public List<TalkAnswer> talkAnswerList;
        public IMUser imUser;
        public int aveScore;
    }

    /**
     * One turn: the question, the round it was read in, and the matching solution, or null when
     * unanswered.
     */
    class TalkAnswer {
        TextReadQuizData textReadQuizData;
        public int roundIdx;
        public CommunicationSolution solution;
    }

    /**
     * Implemented by the host to receive each accepted local evaluation in a multi-user room, with
     * the quiz id, type, solution and the room's user ids.
     */
    public interface OnInteractTalkEvalSuccessListener {
        void onInteractTalkEvalSuccess(long quizId, int quizType, CommunicationSolution solution, List<String> userIds);
    }
}
