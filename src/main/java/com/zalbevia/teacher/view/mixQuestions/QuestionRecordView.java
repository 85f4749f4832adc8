/*
 * Shows one audio answer with a play button, a score badge and a skipped marker. initByQuestion
 * binds the question and a mode, and value 2 means recording is allowed. In mode 2 the play button
 * uses the local recording path stored on the question. The badge appears only when automatic
 * evaluation is enabled. In any other mode the play button uses the downloaded answer audio, the
 * record button is hidden, and the badge reflects a manual score, a machine score or a skip.
 * updateScoreView turns those scores onto one scale and picks one of three badges by comparing
 * against thresholds from the current homework.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.view.TESimpleAudioView;

import java.io.File;

public class QuestionRecordView extends FrameLayout {
    private BaseActivity baseActivity;
    private View rootView;
    private TESimpleAudioView playRecordBtn;
    private ImageView recordBtn, skipQuestionTagIv;
    private TextView recordScoreTV, recordingTipTV, recordKdxfTV;

    private int mode;
    private Question question;
    private HomeworkManager homeworkManager;

    public QuestionRecordView(Context context) {
        this(context, null);
    }

    public QuestionRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a BaseActivity context gets inflated children and a baseActivity. Otherwise a toast
        // is shown and the fields stay null, so later calls depend on this precondition.
        if (!(context instanceof BaseActivity)) {
            ToastUtils.showShort("you should extends BaseActivity");
            return;
        }
        this.baseActivity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(baseActivity).inflate(R.layout.te_view_question_record, this);
        playRecordBtn = rootView.findViewById(R.id.record_playBtn);
        recordBtn = rootView.findViewById(R.id.record_recordBtn);
        recordScoreTV = rootView.findViewById(R.id.record_score);
        recordingTipTV = rootView.findViewById(R.id.record_tipText);
        recordKdxfTV = rootView.findViewById(R.id.record_kdxfText);
        skipQuestionTagIv = rootView.findViewById(R.id.skip_question_tag_iv);
    }

    public void initByQuestion(Question question, int mode) {
        this.question = question;
        this.mode = mode;
        homeworkManager = HomeworkManager.GetInstance(baseActivity);
        // Overwrites answerFilePath with the recording location built from topicId and id. Mode 2
        // reads this path back.
        question.answerFilePath = homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);

        updateView();
    }

    private void updateView() {
        // 2: 可录音模式
        if (mode == 2) {
            updateViewCanRecord();
        } else {
            updateViewOnlyWatch();
        }
    }

    private void updateViewCanRecord() {
        // Stops whatever the shared AnimManager is animating before the play button state is
        // rebuilt.
        AnimManager.GetInstance().stopAnim();
        // 设置答案路径
        if (new File(question.answerFilePath).exists()) {
            playRecordBtn.getAudioIV().setSelected(true);
        } else {
            playRecordBtn.getAudioIV().setSelected(false);
        }
        playRecordBtn.setAudioPath(question.answerFilePath);
        // 分数
        if (question.enableAutoEvaluation) {
            updateScoreView();
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            recordScoreTV.setVisibility(INVISIBLE);
        }
        recordingTipTV.setVisibility(GONE);
        recordKdxfTV.setVisibility(GONE);
    }

    private void updateViewOnlyWatch() {
        //答案
        String filePath = homeworkManager.getDownloadSavePath(question.answer.mediaUrl);
        // Without the downloaded file the play button is deselected and gets no path.
        if (FileUtils.isFileExists(filePath)) {
            playRecordBtn.getAudioIV().setSelected(true);
            playRecordBtn.setAudioPath(filePath);
        } else {
            playRecordBtn.getAudioIV().setSelected(false);
        }
        recordBtn.setVisibility(GONE);
        //是否跳过
        boolean isSkipVisible = question.answer != null && question.answer.isSkipped;
        skipQuestionTagIv.setVisibility(isSkipVisible ? VISIBLE : GONE);
        // The text colour is set to white before updateScoreView. The skip branch below sets red
        // text on a white background instead, and each call sets these values again.
        if (question.answer.machineScore != null || question.answer.score != null) {
            //分数
            recordScoreTV.setVisibility(VISIBLE);
            recordScoreTV.setTextColor(ContextCompat.getColor(baseActivity, R.color.te_white));
            updateScoreView();
        } else if (isSkipVisible) {
            recordScoreTV.setVisibility(VISIBLE);
            recordScoreTV.setText("!");
            recordScoreTV.setTextColor(ContextCompat.getColor(baseActivity, R.color.te_red_a));
            recordScoreTV.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.te_white));
        } else {
            recordScoreTV.setVisibility(GONE);
        }
        recordingTipTV.setVisibility(GONE);
        recordKdxfTV.setVisibility(GONE);
    }

    /**
     * Only the mode-2 path can reach the final else with neither score nor machineScore. The
     * view-only path calls this method only when one of them is present.
     */
    private void updateScoreView() {
        boolean isSkipVisible = question.answer != null && question.answer.isSkipped;
        double score = 0;
        // The thresholds are compared with the converted score on the same scale, not with the raw
        // answer values.
        double excellentThreshold = homeworkManager.getHomework().iflyExcellentThreshold;
        double goodThreshold = homeworkManager.getHomework().iflyGoodThreshold;
        // A manual score wins. Dividing by 20 maps 0–100 onto 0–5, so 85 becomes 4.25.
        if (question.answer.score != null) {
            score = (double) question.answer.score / 20;
        } else if (question.answer.machineScore != null) {
            // When a suggestScore exists it replaces the curve result, and it is also divided by
            // 20.
            score = homeworkManager.getBezierScore(question.answer.machineScore);
            if (question.answer.suggestScore != null) {
                score = (double) question.answer.suggestScore / 20;
            }
        } else {
            if (isSkipVisible) {
                recordScoreTV.setText("!");
                recordScoreTV.setTextColor(ContextCompat.getColor(baseActivity, R.color.te_red_a));
                recordScoreTV.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.te_white));
            } else {
                recordScoreTV.setBackgroundResource(R.drawable.img_score_1);
                recordScoreTV.setText("");
            }
            return;
        }
        // Example with an excellent threshold of 4: a score of 85 gives 4.25 and shows "85" on
        // img_score_4. Below the good threshold only img_score_2 shows, with empty text.
        if (score >= excellentThreshold) {
            recordScoreTV.setText((int) (20 * score) + "");
            recordScoreTV.setBackgroundResource(R.drawable.img_score_4);
        } else if (score < goodThreshold) {
            recordScoreTV.setBackgroundResource(R.drawable.img_score_2);
            recordScoreTV.setText("");
        } else {
            // 20 * score undoes the division by 20, so the badge shows the 0–100 value truncated
            // to an int.
            recordScoreTV.setText((int) (20 * score) + "");
            recordScoreTV.setBackgroundResource(R.drawable.img_score_3);
        }
    }
}
