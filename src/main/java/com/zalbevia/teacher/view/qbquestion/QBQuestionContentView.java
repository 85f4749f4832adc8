/*
 * Shows a question's stem: an optional judge mark, an index number, the combined text of its text
 * items, one image and one audio clip. updateByQuestion walks the stem's media items in order. It
 * appends their text into one builder and sets the image and audio views from the items that carry
 * them, then sets the index label. setBottomLineVisible only toggles a divider. The constructors
 * cast the context to BaseActivity, whose support fragment manager opens the image preview dialog.
 */
package com.zalbevia.teacher.view.qbquestion;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.utils.QBQuestionUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.TESimpleAudioView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QBQuestionContentView extends FrameLayout{

    /**
     * Held as BaseActivity so the image preview can be shown through its support fragment manager;
     * a context of any other type fails the cast in the constructors.
     */
    private BaseActivity context;
    QBQuestion qbQuestion;
    private byte mode;

    private View rootView;
    private View judgeLayout;
    private ImageView judgeIV;
    private TextView analysisTV;
    private TextView questionIndexTV;
    private TextView questionTextTV;
    private TextView questionTipTV;
    private TESimpleAudioView questionAudioView;
    private ImageView questionImgIV;
    private View contentLayout;
    private View bottomDividerView;

    public QBQuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (BaseActivity) context;
        initView();
    }

    public QBQuestionContentView(Context context){
        super(context);
        this.context = (BaseActivity) context;
        initView();
    }

    private void initView(){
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
        bottomDividerView = rootView.findViewById(R.id.bottom_divider_view);
    }

    /**
     * The mode argument decides whether the judge row shows, and index is shown as text when not
     * null. The image view is changed only by an image item and the audio view only by an audio
     * item, so a stem without one leaves that view as an earlier call set it.
     */
    public void updateByQuestion(QBQuestion qbQuestion, byte mode, Integer index){
        this.qbQuestion = qbQuestion;
        // The judge row appears only for answerable questions in judged mode. isCorrectOfAnswer
        // may return null, which selects ic_perfect instead of the right or wrong icon. The
        // analysis text is hidden in this branch and left untouched otherwise.
        if(qbQuestion.isCanAnswerOfQuestion()&&mode==QBQuestionView.MODE_JUDGED){
            judgeLayout.setVisibility(VISIBLE);
            Boolean isCorrect = QBQuestionUtils.isCorrectOfAnswer(qbQuestion);
            if(isCorrect!=null){
                if(isCorrect){
                    judgeIV.setImageResource(R.drawable.ic_right);
                }else{
                    judgeIV.setImageResource(R.drawable.ic_error);
                }
            }else{
                judgeIV.setImageResource(R.drawable.ic_perfect);
            }
            analysisTV.setVisibility(GONE);
        }else {
            judgeLayout.setVisibility(GONE);
        }
        List<MediaItem> mediaItems = qbQuestion.getContent().getStem().getItems();
        StringBuilder questionText = new StringBuilder();
        // Text from text, image and rich-text items is joined into questionText in stem order,
        // with a newline between non-empty parts: texts "A" then "B" give "A\nB". The text view is
        // refreshed after each such item, so it ends up showing the full join.
        for(int i=0;i<mediaItems.size();i++){
            final MediaItem mediaItem = mediaItems.get(i);
            switch (mediaItem.getType()) {
                case 3:
                    // There is only one image view, so the last image item decides what is shown.
                    // A URL sets the picture and the preview listener, which captures that item's
                    // URL; an empty URL hides the view.
                    if (StringUtils.isNotEmpty(mediaItem.getImgUrl())) {
                        questionImgIV.setVisibility(VISIBLE);
                        questionImgIV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> imgPathList = new ArrayList<>();
                                imgPathList.add(mediaItem.getImgUrl());
                                ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
                                Bundle bundle = new Bundle();
                                // The single image path goes to the dialog under this argument
                                // key.
                                bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgPathList);
                                imagePreviewDialog.setArguments(bundle);
                                imagePreviewDialog.show(context.getSupportFragmentManager(), "");
                            }
                        });
                        ImageManager.GetInstance().displayLocalImage(context, mediaItem.getImgUrl(), questionImgIV);
                    } else {
                        questionImgIV.setVisibility(GONE);
                    }
                    // image items continue into the text handling below
                case 1:
                    if (StringUtils.isNotEmpty(mediaItem.getText())) {
                        if (StringUtils.isNotEmpty(questionText.toString())) {
                            questionText.append("\n");
                        }
                        questionText.append(mediaItem.getText());
                    }
                    if (StringUtils.isNotEmpty(questionText.toString())) {
                        questionTextTV.setText(questionText.toString());
                        questionTextTV.setVisibility(VISIBLE);
                    } else {
                        questionTextTV.setVisibility(GONE);
                    }
                    break;
                case 2:
                    // Rich text is used only for question types 33 and 30, and each "$-{blank}-$"
                    // marker is shown as four underscores, so "I $-{blank}-$ it" becomes "I ____
                    // it". For other types the item adds nothing but still refreshes the text
                    // view.
                    if((qbQuestion.getType() == 33 || qbQuestion.getType() == 30)
                            && StringUtils.isNotEmpty(mediaItem.getRichText())){
                        if (StringUtils.isNotEmpty(questionText.toString())) {
                            questionText.append("\n");
                        }
                        questionText.append(mediaItem.getRichText().replace("$-{blank}-$","____"));
                    }
                    if (StringUtils.isNotEmpty(questionText.toString())) {
                        questionTextTV.setText(questionText.toString());
                        questionTextTV.setVisibility(VISIBLE);
                    } else {
                        questionTextTV.setVisibility(GONE);
                    }
                    break;
                case 4:
                    if (StringUtils.isNotEmpty(mediaItem.getAudioUrl())) {
                        questionAudioView.setVisibility(VISIBLE);
                        // The audio view gets a local path derived by GlobalSettingManager from
                        // the item's URL, not the URL itself.
                        String audioPath = GlobalSettingManager.GetDownloadSavePath(mediaItem.getAudioUrl());
                        questionAudioView.setAudioPath(audioPath);
                    } else {
                        questionAudioView.setVisibility(GONE);
                    }
                    break;
            }
        }



        if (index != null) {
            questionIndexTV.setVisibility(VISIBLE);
            // The Integer is concatenated with an empty string, so 3 shows as "3".
            questionIndexTV.setText(index + "");
        } else {
            questionIndexTV.setVisibility(GONE);
        }
        //暂不用
        questionTipTV.setVisibility(GONE);
    }

    public void setBottomLineVisible(boolean isShow){
        if(isShow){
            bottomDividerView.setVisibility(VISIBLE);
        }else {
            bottomDividerView.setVisibility(GONE);
        }
    }
}
