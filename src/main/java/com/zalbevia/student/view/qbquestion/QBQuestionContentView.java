/*
 * Shows the stem of one question bank question: an optional verdict icon, the question number, the
 * stem text, one image and one audio clip. The view must be built with a BaseActivity as its
 * context, and both constructors look up every child view before updateByQuestion can be called.
 * updateByQuestion walks the stem's media items in order. It joins all text into one string and
 * routes image and audio items to their own views. An image tap opens an ImagePreviewDialog
 * through the activity's fragment manager.
 */
package com.zalbevia.student.view.qbquestion;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.SimpleAudioView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p/>
 * 题目内容
 */

public class QBQuestionContentView extends FrameLayout {

    private View rootView;
    /**
     * Both constructors cast the given Context to BaseActivity, so creating this view from any
     * other context throws ClassCastException. The activity's support fragment manager is later
     * used to show the image preview dialog.
     */
    private BaseActivity context;

    private View judgeLayout;
    private ImageView judgeIV;
    private TextView analysisTV;
    private TextView questionIndexTV;
    private TextView questionTextTV;
    private TextView questionTipTV;
    private SimpleAudioView questionAudioView;
    private ImageView questionImgIV;

    private View contentLayout;
    private View bottomDividerView;
    QBQuestion qbQuestion;
    private byte mode;

    public QBQuestionContentView(Context context) {
        super(context);
        this.context = (BaseActivity) context;
        initView();
    }

    public QBQuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (BaseActivity) context;
        initView();
    }

    /**
     * Inflates view_question_content with this FrameLayout as the attached parent, then caches
     * each child. Both constructors call it, so every view field is set before updateByQuestion
     * runs.
     */
    private void initView() {

        rootView = LayoutInflater.from(context).inflate(R.layout.view_question_content, this);
        judgeLayout=rootView.findViewById(R.id.questionContent_judgeLayout);
        judgeIV=rootView.findViewById(R.id.questionContent_judgeIV);
        analysisTV = rootView.findViewById(R.id.questionContent_analysis);
        questionIndexTV = rootView.findViewById(R.id.questionContent_index);
        questionTextTV = rootView.findViewById(R.id.questionContent_text);
        questionTipTV = rootView.findViewById(R.id.questionContent_tip);
        questionAudioView = rootView.findViewById(R.id.questionContent_audio);
        questionImgIV = rootView.findViewById(R.id.questionContent_img);
        contentLayout = rootView.findViewById(R.id.questionContent_contentLayout);
        bottomDividerView = rootView.findViewById(R.id.bottom_divider_view);
    }


    /**
     * 根据题目 更新题目内容
     *
     * @param qbQuestion
     */
    public void updateByQuestion(QBQuestion qbQuestion, byte mode, Integer index) {
        this.qbQuestion = qbQuestion;

        //判题结果
        if(qbQuestion.isCanAnswerOfQuestion()&&mode== 2){
            judgeLayout.setVisibility(View.VISIBLE);
            Boolean isCorrect=QBQuestionUtils.isCorrectOfAnswer(qbQuestion);
            if(isCorrect!=null){
                if(isCorrect)
                    judgeIV.setImageResource(R.drawable.ic_right);
                else
                    judgeIV.setImageResource(R.drawable.ic_error1);
            }else{
                judgeIV.setImageResource(R.drawable.ic_perfect);
            }

            analysisTV.setVisibility(View.GONE);
        }else{
            judgeLayout.setVisibility(View.GONE);
        }


        //题号
        if (index != null) {
            questionIndexTV.setVisibility(View.VISIBLE);
            questionIndexTV.setText("" + index);
        } else {
            questionIndexTV.setVisibility(View.GONE);
        }

        //tips 暂时不用
        questionTipTV.setVisibility(View.GONE);

        //stem
        List<MediaItem> mediaItems = qbQuestion.getContent().getStem().getItems();
        // Text from every stem item is gathered in item order with a newline between pieces. For
        // example, an image item carrying text "Look" followed by a text item "Choose" gives
        // "Look\nChoose".
        StringBuilder contentTxt = new StringBuilder();//可能性：图片+文字   只需要拼接文字
        // Each text-bearing item rewrites the TextView from the whole buffer so far. After the
        // loop it therefore shows all joined text, or stays hidden if nothing was gathered.
        for (int i = 0; i < mediaItems.size(); i++) {
            final MediaItem mediaItem = mediaItems.get(i);
            switch (mediaItem.getType()) {
                case 2:
                    //题型为 33 或 30 时拼接富文本，空位替换为下划线
                    if ((qbQuestion.getType() == 33 || qbQuestion.getType() == 30) && StringUtils.isNotEmpty(mediaItem.getRichText())) {
                        if (StringUtils.isNotEmpty(contentTxt.toString())) contentTxt.append("\n");
                        contentTxt.append(mediaItem.getRichText().replace("$-{blank}-$", "____"));
                    }
                    if (StringUtils.isNotEmpty(contentTxt.toString())) {
                        questionTextTV.setText(contentTxt.toString());
                        questionTextTV.setVisibility(View.VISIBLE);
                    } else {
                        questionTextTV.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // There is a single ImageView, so a later image item replaces both the picture
                    // and the click target of an earlier one.
                    if (StringUtils.isNotEmpty(mediaItem.getImgUrl())) {
                        questionImgIV.setVisibility(View.VISIBLE);

                        // The listener captures this loop's final mediaItem, so a tap previews
                        // exactly this image. It is passed as a one-element list under
                        // INTENT_IMG_PATH_LIST.
                        questionImgIV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imgPaths = new ArrayList<>();
                                imgPaths.add(mediaItem.getImgUrl());
                                ImagePreviewDialog dialog = new ImagePreviewDialog();
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgPaths);
                                dialog.setArguments(bundle);
                                dialog.show(context.getSupportFragmentManager(), "");
                            }
                        });

                        ImageManager.GetInstance().displayLocalImage(context, mediaItem.getImgUrl(), questionImgIV);
                    } else {
                        questionImgIV.setVisibility(View.GONE);
                    }
                    //图片项的文字继续按正常文本处理
                case 1:
                    //正常文本显示
                    if (StringUtils.isNotEmpty(mediaItem.getText())) {
                        if (StringUtils.isNotEmpty(contentTxt.toString())) contentTxt.append("\n");
                        contentTxt.append(mediaItem.getText());
                    }
                    if (StringUtils.isNotEmpty(contentTxt.toString())) {
                        questionTextTV.setText(contentTxt.toString());
                        questionTextTV.setVisibility(View.VISIBLE);
                    } else {
                        questionTextTV.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    // A non-empty audio URL is passed through
                    // GlobalSettingManager.GetDownloadSavePath before it reaches SimpleAudioView.
                    // An empty URL hides the player.
                    if (StringUtils.isNotEmpty(mediaItem.getAudioUrl())) {
                        questionAudioView.setVisibility(View.VISIBLE);
                        questionAudioView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(mediaItem.getAudioUrl()));
                    } else {
                        questionAudioView.setVisibility(View.GONE);
                    }
                    break;
            }
        }


    }

    /**
     * 底部下划线
     *
     * @param isVisible
     */
    public void setBottomLineVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        if (isVisible) {
            bottomDividerView.setVisibility(View.VISIBLE);
        } else {
            bottomDividerView.setVisibility(View.GONE);
        }
    }
}
