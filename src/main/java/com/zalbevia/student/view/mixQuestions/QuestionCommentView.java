/*
 * Shows a teacher's audio comment under a question. The constructor inflates the comment layout
 * and finds its score and audio views. initViewByQuestion shows the audio player when the answer
 * has a comment URL and hides it otherwise.
 */
package com.zalbevia.student.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.view.SimpleAudioView;

import org.apache.commons.lang.StringUtils;

/**
 * 题目批改View UI
 */
public class QuestionCommentView extends FrameLayout {
    View rootView;
    Context context;
    HomeworkManager homeworkManager;
    TextView scoreTV;//分数
    SimpleAudioView audioCommentView;

    public QuestionCommentView(Context context) {
        this(context, null);
    }

    public QuestionCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        homeworkManager = HomeworkManager.GetInstance(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_teacher_comment, this);
        scoreTV = rootView.findViewById(R.id.teacherComment_score);
        audioCommentView = rootView.findViewById(R.id.teacherComment_audio);
    }

    public void initViewByQuestion(Question question) {
        if (StringUtils.isNotEmpty(question.answer.commentUrl)) {
            audioCommentView.setVisibility(VISIBLE);
            // The player is given the local save path that GlobalSettingManager derives from the
            // comment URL, not the URL itself.
            audioCommentView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.answer.commentUrl));
        } else {
            audioCommentView.setVisibility(GONE);
        }
    }
}
