/*
 * Shows a footer under a question; in judged mode it reveals the correct-answer row as text only,
 * with the image hidden, and in any other mode it hides the whole row. Each update also empties
 * the comment container and shows or hides the bottom divider from the caller's flag.
 */
package com.zalbevia.teacher.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.utils.QBQuestionUtils;

public class QBQuestionFooterView extends FrameLayout {
    Context context;

    View rootView;

    View rightAnswerLayout;

    TextView rightAnswerTV;

    ImageView rightAnswerIV;


    FrameLayout commentLayout;

    View bottomLine;

    QBQuestion qbQuestion;

    byte mode;

    public QBQuestionFooterView(Context context) {
        this(context, null);
    }

    public QBQuestionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With this frame given as the parent, inflate attaches the layout to it and returns the
        // frame itself, so the lookups below search the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_footer, this);
        rightAnswerLayout = rootView.findViewById(R.id.vqf_rightAnswer_layout);
        rightAnswerTV = rootView.findViewById(R.id.vqf_rightAnswer_text);
        rightAnswerIV = rootView.findViewById(R.id.vqf_rightAnswer_img);
        commentLayout = rootView.findViewById(R.id.vqf_commentLayout);
        bottomLine = rootView.findViewById(R.id.vqf_bottomLine);
    }

    // 评判模式下展示正确答案；底部分割线按参数显示或隐藏
    public void updateQBQuestion(QBQuestion question, int mode, boolean showBottomLine) {
        qbQuestion = question;

        // The int parameter is compared with a byte constant; a byte mode passed in widens to the
        // same int, so MODE_JUDGED (2) matches here.
        if(mode == QBQuestionView.MODE_JUDGED) {
            rightAnswerLayout.setVisibility(View.VISIBLE);
            rightAnswerIV.setVisibility(View.GONE);
            rightAnswerTV.setVisibility(View.VISIBLE);
            rightAnswerTV.setText(QBQuestionUtils.getCorrectAnswer(question));
        } else {
            rightAnswerLayout.setVisibility(View.GONE);
        }

        // Emptying the comment container on every update means repeated calls never stack views
        // that were added earlier.
        commentLayout.removeAllViews();
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }
}
