/*
 * Displays one question's prompt: an optional index, text, word tips, audio and image, plus a
 * right-or-wrong badge and an analysis link when asked. updateByQuestion sets these parts from the
 * question in one pass, hiding those whose data is empty. Its dialogs need the hosting activity's
 * fragment manager, which is why the context is kept as a BaseActivity.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.view.mixQuestions.QuestionAnalysisDialog;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.TopicUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.TESimpleAudioView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class QuestionContentView extends FrameLayout {

    private View rootView;
    private BaseActivity context;

    private View contentLayout;

    private View judgeLayout;
    private ImageView judgeIV;

    private TextView analysisTV;

    private TextView questionIndexTV;
    private TextView questionTextTV;
    private TextView questionTipTV;
    private TESimpleAudioView questionAudioView;
    private ImageView questionImgIV;


    Question question;

    public QuestionContentView(Context context) {
        super(context);
        // The context is cast to BaseActivity, so this view must be created with such an activity
        // as its context; the cast throws otherwise.
        this.context = (BaseActivity) context;
        initView();
    }

    public QuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (BaseActivity) context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_content, this);

        judgeLayout = rootView.findViewById(R.id.questionContent_judgeLayout);
        judgeIV = rootView.findViewById(R.id.questionContent_judgeIV);

        analysisTV = rootView.findViewById(R.id.questionContent_analysis);

        questionIndexTV = rootView.findViewById(R.id.questionContent_index);
        questionTextTV = rootView.findViewById(R.id.questionContent_text);
        questionTipTV = rootView.findViewById(R.id.questionContent_tip);
        questionAudioView = rootView.findViewById(R.id.questionContent_audio);
        questionImgIV = rootView.findViewById(R.id.questionContent_img);
        contentLayout = rootView.findViewById(R.id.questionContent_contentLayout);
    }

    public void updateByQuestion(final Question question, boolean showCorrectJudge, Integer questionIndex) {
        this.question = question;

        if (showCorrectJudge) {
            judgeLayout.setVisibility(View.VISIBLE);
            // judgeQuestionTF gives three outcomes: true shows the right icon, false the error
            // icon, and null the ic_perfect icon.
            Boolean judgeResult = TopicUtils.judgeQuestionTF(question);
            if (judgeResult != null) {
                if (judgeResult) {
                    judgeIV.setImageResource(R.drawable.ic_right);
                } else {
                    judgeIV.setImageResource(R.drawable.ic_error);
                }
            } else {
                judgeIV.setImageResource(R.drawable.ic_perfect);
            }

            // The analysis link appears only when an explanation exists; tapping it passes the
            // text under INTENT_ANALYSIS to QuestionAnalysisDialog.
            if (StringUtils.isNotEmpty(question.answerExplain)) {
                analysisTV.setVisibility(VISIBLE);
                analysisTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QuestionAnalysisDialog dialog = new QuestionAnalysisDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_ANALYSIS", question.answerExplain);
                        dialog.setArguments(bundle);
                        dialog.show(context.getSupportFragmentManager(), "");
                    }
                });
            } else {
                analysisTV.setVisibility(View.GONE);
            }
        } else {
            judgeLayout.setVisibility(View.GONE);
        }

        // The text is cleared rather than left unchanged when missing, so a previous question's
        // text does not stay visible.
        if (StringUtils.isNotEmpty(question.foreignText)) {
            questionTextTV.setText(question.foreignText);
        } else {
            questionTextTV.setText("");
        }

        // Candidates are joined with the ideographic comma and none after the last, so a, b, c
        // becomes a、b、c, placed after the te_string_id1710 prefix.
        if (question.qaData != null && question.qaData.candidates != null && question.qaData.candidates.size() > 0) {
            questionTipTV.setVisibility(VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < question.qaData.candidates.size(); i++) {
                String item = question.qaData.candidates.get(i);
                if (i == question.qaData.candidates.size() - 1) {
                    sb.append(item);
                } else {
                    sb.append(item + "、");
                }
            }

            questionTipTV.setText(Utils.getApp().getString(R.string.te_string_id1710) + sb.toString());

        } else {
            questionTipTV.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(question.audioUrl)) {

            questionAudioView.setVisibility(View.VISIBLE);

            // Audio plays from the save path derived from the URL, not from the URL itself.
            questionAudioView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.audioUrl));

        } else {
            questionAudioView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(question.imageUrl)) {
            questionImgIV.setVisibility(View.VISIBLE);

            // The preview receives a one-item list holding imageUrl as given, under
            // INTENT_IMG_PATH_LIST; displayLocalImage below is also given imageUrl directly.
            questionImgIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //大图查看
                    ArrayList<String> imgList = new ArrayList<>();
                    imgList.add(question.imageUrl);
                    ImagePreviewDialog previewDialog = new ImagePreviewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgList);
                    previewDialog.setArguments(bundle);
                    previewDialog.show(context.getSupportFragmentManager(), "");

                }
            });

            ImageManager.GetInstance().displayLocalImage(context, question.imageUrl, questionImgIV);
        } else {
            questionImgIV.setVisibility(View.GONE);
        }

        if (questionIndex != null) {
            questionIndexTV.setVisibility(VISIBLE);
            questionIndexTV.setText(questionIndex + "");
        } else {
            questionIndexTV.setVisibility(GONE);
        }

        // contentLayout visibility is decided only when no index is shown: it is hidden when text,
        // audio and image are all empty. With an index, its visibility is left as it was.
        if (questionIndex == null) {
            if (StringUtils.isEmpty(question.foreignText) && StringUtils.isEmpty(question.audioUrl) && StringUtils.isEmpty(question.imageUrl)) {
                contentLayout.setVisibility(GONE);
            } else {
                contentLayout.setVisibility(VISIBLE);
            }

        }

    }

}
