/*
 * Shows one question inside the view_question_content layout: bind fills the prompt text, a hint
 * line of candidate words, optional audio and image, an optional number and, on request, a
 * correctness icon with an analysis link. Each optional part is switched between VISIBLE and GONE
 * on every bind, so the same view can be rebound to another question. Taps on the analysis link
 * and the image open dialogs through the host activity's support fragment manager, which is why
 * both constructors cast the context to BaseActivity.
 */
package com.zalbevia.view.mixQuestions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.c.AnswerChecker;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.AppConfig;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.view.ImagePreviewDialog;
import com.zalbevia.view.SimpleAudioView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class QuestionContentView extends FrameLayout {
    private View root;

    private View judgeLayout;
    private ImageView judgeImage;
    private TextView analysisText;

    private TextView indexText;
    private TextView contentText;
    private TextView tipText;
    private SimpleAudioView audioView;
    private ImageView imageView;

    private View contentLayout;

    /**
     * Set by bind to the question last shown; package-visible, not private.
     */
    Question question;
    private BaseActivity host;

    public QuestionContentView(Context context) {
        super(context);
        // The context must be a BaseActivity; any other context throws ClassCastException here,
        // before the layout is inflated.
        host = (BaseActivity) context;
        initViews();
    }

    public QuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        host = (BaseActivity) context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as parent attaches the layout's children to it, so root is this
        // view and the lookups below search it.
        root = LayoutInflater.from(host).inflate(R.layout.view_question_content, this);
        judgeLayout = root.findViewById(R.id.questionContent_judgeLayout);
        judgeImage = (ImageView) root.findViewById(R.id.questionContent_judgeIV);
        analysisText = (TextView) root.findViewById(R.id.questionContent_analysis);
        indexText = (TextView) root.findViewById(R.id.questionContent_index);
        contentText = (TextView) root.findViewById(R.id.questionContent_text);
        tipText = (TextView) root.findViewById(R.id.questionContent_tip);
        audioView = (SimpleAudioView) root.findViewById(R.id.questionContent_audio);
        imageView = (ImageView) root.findViewById(R.id.questionContent_img);
        contentLayout = root.findViewById(R.id.questionContent_contentLayout);
    }

    /**
     * @param showResult 是否显示批改结果(正确/错误)
     * @param index      如果不为null, 则显示该值为题号
     */
    public void bind(final Question question, boolean showResult, Integer index) {
        // Most parts below set visibility in both branches, so rebinding never leaves text, audio
        // or an image from an earlier question on screen.
        this.question = question;
        if (showResult) {
            judgeLayout.setVisibility(VISIBLE);
            // judge gives three outcomes: true picks ic_right, false picks ic_error, and null
            // picks ic_perfect.
            Boolean trueChoice = AnswerChecker.judge(question);
            if (trueChoice != null) {
                if (trueChoice) {
                    judgeImage.setImageResource(R.drawable.ic_right);
                } else {
                    judgeImage.setImageResource(R.drawable.ic_error);
                }
            } else {
                judgeImage.setImageResource(R.drawable.ic_perfect);
            }

            if (StringUtils.isNotEmpty(question.answerExplain)) {
                analysisText.setVisibility(VISIBLE);
                // The listener reads the final question parameter, so the dialog shows the
                // explanation of the question bound at that moment; each bind replaces the earlier
                // listener.
                analysisText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalysisDialog dlg = new AnalysisDialog();
                        Bundle args = new Bundle();
                        args.putString("INTENT_ANALYSIS", question.answerExplain);
                        dlg.setArguments(args);
                        dlg.show(host.getSupportFragmentManager(), "");
                    }
                });
            } else {
                analysisText.setVisibility(GONE);
            }
        } else {
            judgeLayout.setVisibility(GONE);
        }

        // Set to an empty string rather than left alone, so an old prompt does not remain after
        // rebinding.
        if (StringUtils.isNotEmpty(question.foreignText)) {
            contentText.setText(question.foreignText);
        } else {
            contentText.setText("");
        }

        if (question.qaData != null && question.qaData.candidates != null && question.qaData.candidates.size() > 0) {
            tipText.setVisibility(VISIBLE);
            StringBuilder tipSb = new StringBuilder();
            // Joins candidates with the 、 separator and none after the last; for example ["cat",
            // "dog", "pig"] becomes "cat、dog、pig" before the hint prefix is added.
            for (int i = 0; i < question.qaData.candidates.size(); i++) {
                String tp = question.qaData.candidates.get(i);
                if (i == question.qaData.candidates.size() - 1) {
                    tipSb.append(tp);
                } else {
                    tipSb.append(tp + "、");
                }
            }
            tipText.setText("提示：" + tipSb.toString());
        } else {
            tipText.setVisibility(GONE);
        }

        if (StringUtils.isNotEmpty(question.audioUrl)) {
            audioView.setVisibility(VISIBLE);
            // The audio path goes through AppConfig.resolveUrl, whereas the image below is loaded
            // and previewed with imageUrl exactly as stored.
            audioView.setAudioPath(AppConfig.resolveUrl(question.audioUrl));
        } else {
            audioView.setVisibility(GONE);
        }

        if (StringUtils.isNotEmpty(question.imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    // The preview dialog gets a one-item list holding only this question's image.
                    imgList.add(question.imageUrl);

                    ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgList);
                    imagePreviewDialog.setArguments(bundle);
                    imagePreviewDialog.show(host.getSupportFragmentManager(), "");
                }
            });
            ImageLoader.getInstance().loadImage(host, question.imageUrl, imageView);
        } else {
            imageView.setVisibility(GONE);
        }

        if (index != null) {
            indexText.setVisibility(VISIBLE);
            // Concatenated into a String because TextView.setText(int) would treat the number as a
            // resource id.
            indexText.setText(index + "");
        } else {
            indexText.setVisibility(GONE);
        }

        // The content block's visibility is recomputed only when no index is given: it is hidden
        // when text, audio and image are all empty. With an index it keeps whatever visibility it
        // had before.
        if (index == null) {
            if (StringUtils.isEmpty(question.foreignText) && StringUtils.isEmpty(question.audioUrl) && StringUtils.isEmpty(question.imageUrl)) {
                contentLayout.setVisibility(GONE);
            } else {
                contentLayout.setVisibility(VISIBLE);
            }
        }

    }
}
