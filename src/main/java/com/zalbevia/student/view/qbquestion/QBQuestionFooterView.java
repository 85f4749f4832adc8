/*
 * Shows the area under a question: in mode 2 the correct answer as text, plus a comment container
 * that is emptied on each update and an optional bottom line. updateQBQuestion sets all three from
 * its arguments.
 */
package com.zalbevia.student.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.QBQuestionUtils;

/**
 * <p/>
 * 题目底部组件
 */

public class QBQuestionFooterView extends FrameLayout {

    View rootView;
    Context context;
    byte mode;
    QBQuestion qbQuestion;

    View rightAnswerLayout;
    TextView rightAnswerTV;
    ImageView rightAnswerIV;
    FrameLayout commentLayout;
    View bottomLine;

    public QBQuestionFooterView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attributes, so inflation and the view
     * lookups happen exactly once per instance.
     */
    public QBQuestionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.view_question_footer, this);
        rightAnswerLayout = rootView.findViewById(R.id.vqf_rightAnswer_layout);
        rightAnswerTV = rootView.findViewById(R.id.vqf_rightAnswer_text);
        rightAnswerIV = rootView.findViewById(R.id.vqf_rightAnswer_img);
        commentLayout = rootView.findViewById(R.id.vqf_commentLayout);
        bottomLine = rootView.findViewById(R.id.vqf_bottomLine);
    }

    /**
     * 根据模式 mode 显示对应的正确答案
     *
     * @param qbQuestion
     * @param mode
     */
    public void updateQBQuestion(QBQuestion qbQuestion, int mode, boolean isShowBottomLine) {
        this.qbQuestion = qbQuestion;

        // Only the text child of the answer row is used in mode 2; its image child is hidden and
        // the text comes from QBQuestionUtils.getCorrectAnswer. Any other mode hides the whole
        // row.
        if (mode == 2) {//考试模式
            rightAnswerLayout.setVisibility(View.VISIBLE);
            rightAnswerIV.setVisibility(View.GONE);
            rightAnswerTV.setVisibility(View.VISIBLE);

            rightAnswerTV.setText(QBQuestionUtils.getCorrectAnswer(qbQuestion));
        } else {//作业模式
            rightAnswerLayout.setVisibility(View.GONE);
        }

        // Any views a caller placed in the comment container are removed on every update. They
        // must therefore be added after this call.
        commentLayout.removeAllViews();//清空点评区域
        bottomLine.setVisibility(isShowBottomLine ? View.VISIBLE : View.GONE);
    }


}
