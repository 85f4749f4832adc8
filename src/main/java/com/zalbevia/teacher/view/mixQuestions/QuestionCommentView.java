/*
 * Shows a teacher's audio comment for a question. The constructor inflates the layout and looks up
 * its views; initViewByQuestion then shows the audio player for the answer's commentUrl, or hides
 * it when that URL is null or empty.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.view.TESimpleAudioView;

import org.apache.commons.lang.StringUtils;

public class QuestionCommentView extends FrameLayout {

    Context context;
    HomeworkManager homeworkManager;

    View rootView;

    TextView scoreTV;

    TESimpleAudioView audioCommentView;


    public QuestionCommentView(Context context) {
        this(context, null);
    }

    public QuestionCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        homeworkManager = HomeworkManager.GetInstance(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_comment, this);
        scoreTV = rootView.findViewById(R.id.teacherComment_score);
        audioCommentView = rootView.findViewById(R.id.teacherComment_audio);

    }

    public void initViewByQuestion(Question question) {

        if (StringUtils.isNotEmpty(question.answer.commentUrl)) {
            audioCommentView.setVisibility(VISIBLE);
            // The player is given the save path that GlobalSettingManager derives from the URL,
            // not the URL itself.
            audioCommentView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.answer.commentUrl));
        } else {
            audioCommentView.setVisibility(GONE);
        }

    }

}
