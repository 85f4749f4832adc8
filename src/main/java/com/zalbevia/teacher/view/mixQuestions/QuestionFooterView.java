/*
 * Builds the footer under one question: an answer row, a grading area and an optional bottom
 * divider. initByQuestion sets all three from the question type and two flags. For audio and QA
 * questions the answer row is hidden, and the grading area gets a child view chosen from the
 * student homework in the shared HomeworkManager. The same view can be filled again for another
 * question.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.TopicUtils;

import org.apache.commons.lang.StringUtils;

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
        // Fetched once here and read again on every initByQuestion call, so the grading choice
        // uses whatever student homework the manager holds at that moment.
        homeworkManager = HomeworkManager.GetInstance(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_footer, this);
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
            // Audio and QA are the same two types that receive a grading child further down, so
            // their answer row is hidden.
            if (question.type == Question.TYPE_AUDIO || question.type == Question.TYPE_QA) {
                rightAnswerLayout.setVisibility(GONE);
            } else {
                rightAnswerLayout.setVisibility(VISIBLE);
                // 正确答案
                if (question.type == Question.TYPE_TRUE_OR_FALSE) {
                    rightAnswerIV.setVisibility(VISIBLE);
                    rightAnswerTV.setVisibility(GONE);
                    // The icon follows correctSelection, ic_answer_1 for true and ic_answer_2 for
                    // false, and the text view is hidden so only one of the pair shows.
                    rightAnswerIV.setImageResource(question.trueOrFalseData.correctSelection ? R.drawable.ic_answer_1 : R.drawable.ic_answer_2);
                } else {
                    rightAnswerIV.setVisibility(GONE);
                    rightAnswerTV.setVisibility(VISIBLE);
                    rightAnswerTV.setText(TopicUtils.getQuestionRightAnswer(question));
                }
            }
        } else {
            rightAnswerLayout.setVisibility(GONE);
        }
        // 批改
        commentLayout.removeAllViews();
        if(isShowAnswer && (question.type == Question.TYPE_AUDIO ||
                question.type == Question.TYPE_QA)){
            // A student homework id of 0 leaves the area empty. Status 3 adds a
            // QuestionCommentView only when commentUrl is non-empty. Any other status adds the
            // scoring QuestionJudgeView.
            if(homeworkManager.getStudentHomework().id == 0){
                //作业不存在
            }else if(homeworkManager.getStudentHomework().status ==
                    3){
                if(StringUtils.isNotEmpty(question.answer.commentUrl)){
                    QuestionCommentView commentView = new QuestionCommentView(context);
                    commentView.initViewByQuestion(question);
                    commentLayout.addView(commentView);
                }
            }else{
                // 评语
                QuestionJudgeView judgeView = new QuestionJudgeView(context);
                judgeView.initViewByQuestion(question);
                commentLayout.addView(judgeView);
            }
        }
        bottomLine.setVisibility(showBottomLine?VISIBLE: GONE);
    }
}
