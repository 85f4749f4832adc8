/*
 * Fills a fixed inflated layout from one Question: initByQuestion sets the answer row by question
 * type, rebuilds the comment area from HomeworkManager's current homework, and shows or hides the
 * bottom divider. It can be called again for another question, because every call resets each part
 * it touches.
 */
package com.zalbevia.student.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.utils.TopicUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Footer under a question: shows the correct answer and, for type 1 and 6 questions of a judged
 * homework, the teacher's comment. Call initByQuestion after construction; the view is blank until
 * then.
 */
public class QuestionFooterView extends FrameLayout {
    Context context;
    View rootView;
    View rightAnswerLayout;
    TextView rightAnswerTV;
    ImageView rightAnswerIV;
    FrameLayout commentLayout;
    View bottomLine;
    Question question;
    HomeworkManager homeworkManager;

    public QuestionFooterView(Context context) {
        this(context, null);
    }

    public QuestionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The manager is read at each initByQuestion, so the comment rule follows whatever
        // homework is current at that time.
        homeworkManager = HomeworkManager.GetInstance(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_question_footer, this);
        rightAnswerLayout = rootView.findViewById(R.id.vqf_rightAnswer_layout);
        rightAnswerTV = (TextView) rootView.findViewById(R.id.vqf_rightAnswer_text);
        rightAnswerIV = (ImageView) rootView.findViewById(R.id.vqf_rightAnswer_img);
        commentLayout = (FrameLayout) rootView.findViewById(R.id.vqf_commentLayout);
        bottomLine = rootView.findViewById(R.id.vqf_bottomLine);
    }

    public void initByQuestion(Question question, boolean isShowAnswer, boolean showBottomLine) {
        this.question = question;
        // 答案
        if (isShowAnswer) {
            // Type 1 and 6 are spoken answers; they have no right-answer row.
            if (question.type == 1 || question.type == 6) {
                rightAnswerLayout.setVisibility(GONE);
            } else {
                rightAnswerLayout.setVisibility(VISIBLE);
                // Type 8 shows a right or wrong icon in place of text.
                if (question.type == 8) {
                    rightAnswerIV.setVisibility(VISIBLE);
                    rightAnswerTV.setVisibility(GONE);
                    // A null correctSelection counts as false and shows ic_answer_2.
                    rightAnswerIV.setImageResource(Boolean.TRUE.equals(question.trueOrFalseData.correctSelection) ? R.drawable.ic_answer_1 : R.drawable.ic_answer_2);
                } else {
                    rightAnswerIV.setVisibility(GONE);
                    rightAnswerTV.setVisibility(VISIBLE);
                    // Other types show the answer text built by TopicUtils.
                    rightAnswerTV.setText(TopicUtils.getQuestionRightAnswer(question));
                }
            }
        } else {
            // Hidden answers also hide the comment, since the comment check below needs
            // isShowAnswer.
            rightAnswerLayout.setVisibility(GONE);
        }
        // 点评: only a judged homework (status 3) with a comment recording shows one.
        commentLayout.removeAllViews();
        // The comment area is cleared just above so a repeated call adds no second comment.
        // Besides the status, the homework must exist with a non-zero id, answers must be shown,
        // the type must be 1 or 6, and the answer must carry a non-empty commentUrl.
        if (isShowAnswer && (question.type == 1 || question.type == 6)
                && homeworkManager.getStudentHomework() != null
                && homeworkManager.getStudentHomework().id != 0
                && homeworkManager.getStudentHomework().status == 3
                && question.answer != null
                && StringUtils.isNotEmpty(question.answer.commentUrl)) {
            QuestionCommentView commentView = new QuestionCommentView(context);
            commentView.initViewByQuestion(question);
            commentLayout.addView(commentView);
        }
        bottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
    }
}
