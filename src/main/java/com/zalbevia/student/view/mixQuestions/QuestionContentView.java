/*
 * Shows one question's prompt: an optional number, the foreign-language text, a hint listing QA
 * candidates, an audio player and an image, plus an optional right/wrong mark and analysis button.
 * The constructors cast the context to BaseActivity, whose support fragment manager hosts the
 * analysis and image-preview dialogs. updateByQuestion sets each part visible or gone from the
 * question's fields, so one view can be refilled for another question.
 */
package com.zalbevia.student.view.mixQuestions;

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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.SimpleAudioView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 单个题目显示内容
 */

public class QuestionContentView extends FrameLayout {
    private TextView analysisTV;
    private ImageView judgeIV;
    private TextView questionIndexTV;//题号
    private TextView questionTextTV;
    private TextView questionTipTV;//候选项提示
    private SimpleAudioView questionAudioView;
    private ImageView questionImgIV;

    private BaseActivity context;

    private View rootView;

    private View judgeLayout;
    private View contentLayout;
    Question question;

    public QuestionContentView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is created with a BaseActivity.
        this.context = (BaseActivity) context;
        initView();
    }

    public QuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (BaseActivity) context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_question_content, this);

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

    /**
     * showAnswerJudge toggles the judgement area. qIndex, when not null, is shown as the question
     * number and also stops the content-area hiding at the end.
     */
    public void updateByQuestion(final Question question, boolean showAnswerJudge, Integer qIndex) {
        this.question = question;
        if(showAnswerJudge) {
            judgeLayout.setVisibility(VISIBLE);
            // The result has three states: true shows the right icon, false the error icon, and
            // null the perfect icon.
            Boolean judge = TopicUtils.judgeQuestionTF(question);
            if(judge != null) {
                if(judge) {
                    judgeIV.setImageResource(R.drawable.ic_right);
                } else {
                    judgeIV.setImageResource(R.drawable.ic_error1);
                }
            } else {
                judgeIV.setImageResource(R.drawable.ic_perfect);
            }
            if (StringUtils.isNotEmpty(question.answerExplain)) {
                analysisTV.setVisibility(VISIBLE);
                // The listener captures the final question parameter and opens the analysis dialog
                // with answerExplain under the key "INTENT_ANALYSIS".
                analysisTV.setOnClickListener(new View.OnClickListener() {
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
                analysisTV.setVisibility(GONE);
            }
        } else {
            judgeLayout.setVisibility(GONE);
        }

        if (StringUtils.isNotEmpty(question.foreignText)) {
            questionTextTV.setText(question.foreignText);
        } else {
            // The text is cleared explicitly so a reused view does not keep the previous
            // question's text.
            questionTextTV.setText("");
        }
        if(question.qaData != null && question.qaData.candidates != null && question.qaData.candidates.size() > 0) {
            questionTipTV.setVisibility(VISIBLE);
            StringBuilder strBuilder = new StringBuilder();
            // The candidates are joined with "、" and no trailing separator. For example,
            // ["a","b","c"] becomes "a、b、c", placed after a string resource prefix.
            for(int i=0;i<question.qaData.candidates.size();i++) {
                String candidate = question.qaData.candidates.get(i);
                if(i == question.qaData.candidates.size()-1) {
                    strBuilder.append(candidate);
                } else {
                    strBuilder.append(candidate+"、");
                }
            }
            questionTipTV.setText(Utils.getApp().getString(R.string.st_string_id1591)+strBuilder.toString());
        } else {
            questionTipTV.setVisibility(GONE);
        }
        if(StringUtils.isNotEmpty(question.audioUrl)) {
            questionAudioView.setVisibility(VISIBLE);
            // The audio plays from the local path GlobalSettingManager derives from the URL.
            questionAudioView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.audioUrl));

        } else {
            questionAudioView.setVisibility(GONE);
        }
        if(StringUtils.isNotEmpty(question.imageUrl)) {
            questionImgIV.setVisibility(VISIBLE);
            questionImgIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imgList = new ArrayList<>();
                    // The preview dialog receives the image URL as a one-item list under
                    // "INTENT_IMG_PATH_LIST".
                    imgList.add(question.imageUrl);
                    ImagePreviewDialog dialog = new ImagePreviewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgList);
                    dialog.setArguments(bundle);
                    dialog.show(context.getSupportFragmentManager(), "");
                }
            });
            ImageManager.GetInstance().displayLocalImage(context, question.imageUrl, questionImgIV);
        } else {
            questionImgIV.setVisibility(GONE);
        }
        if(qIndex != null) {
            questionIndexTV.setVisibility(VISIBLE);
            // Concatenating with "" turns the number into text. Passing the Integer directly would
            // unbox to setText(int), which treats the number as a resource id.
            questionIndexTV.setText(""+qIndex);
        } else {
            questionIndexTV.setVisibility(GONE);
        }
        // The content area's visibility changes only when no index is given. It is then hidden if
        // the question has no text, audio or image, and otherwise left as it was.
        if(qIndex == null) {
            if(StringUtils.isEmpty(question.foreignText) && StringUtils.isEmpty(question.audioUrl) && StringUtils.isEmpty(question.imageUrl)) {
                contentLayout.setVisibility(GONE);
            } else {
                contentLayout.setVisibility(VISIBLE);
            }
        }
    }
}
