/*
 * Shows one question-bank question as a vertical stack of child views inside the inflated root
 * LinearLayout. Each call to updateQBQuestion discards the previous children and rebuilds the
 * stack. The question content view comes first, then an answer view picked by the question type,
 * then a judging footer when the question is answerable and judged. The same mode byte goes to
 * every child, so they all render in the same editing or judged state. The constructors inflate
 * the layout, so rootView exists before any update.
 */
package com.zalbevia.student.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

public class QBQuestionView extends FrameLayout {

    /**
     * Mode bytes shared with the child question views; updateQBQuestion here only picks between
     * MODE_EDIT and MODE_JUDGED.
     */
    public static final byte MODE_VIEW= 0x00;//查看作业
    public static final byte MODE_EDIT = 0x01;//答题作业
    public static final byte MODE_JUDGED = 0x02;//批改作业


    Context context;

    QBQuestionContentView qbQuestionContentView;
    QBQuestionSelectionView qbQuestionSelectionView;
    QBFillBlankView qbFillBlankView;
    QBQuestionFooterView qbQuestionFooterView;
    QBTextInputView qbTextInputView;

    private LinearLayout rootView;

    public QBQuestionView(Context context) {
        this(context,null);
    }

    public QBQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QBQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context=context;
        initView();
    }

    private void initView(){
        // Inflating into this attaches the layout at once, so root can be looked up right away and
        // filled later by updateQBQuestion.
        LayoutInflater .from(context).inflate(R.layout.view_qbqustion, this);
        rootView = findViewById(R.id.root);
    }

    public void updateQBQuestion(QBQuestion qbQuestion,boolean isJudged){
        // Clearing first makes repeated calls replace, rather than append to, the previous
        // question's views.
        rootView.removeAllViews();
        QBQuestionContentView qbQuestionContentView = new QBQuestionContentView(context);
        // One full-width, content-height params object is used for every child added below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(qbQuestionContentView, layoutParams);
        //可回答才显示底部横线。
        if (qbQuestion.isCanAnswerOfQuestion()) {
            qbQuestionContentView.setBottomLineVisible(true);
        } else {
            qbQuestionContentView.setBottomLineVisible(false);
        }
        // For example, isJudged false gives MODE_EDIT, so the answer view accepts input and no
        // footer is added.
        byte mode = isJudged ? QBQuestionView.MODE_JUDGED : QBQuestionView.MODE_EDIT;
        qbQuestionContentView.updateByQuestion(qbQuestion, mode, null);

        // 30: 选择题, 31: 文本输入, 32: 填空
        switch (qbQuestion.getType()) {
            // Types other than 30, 31 and 32 add no answer view, leaving only the content view.
            case 30:
                QBQuestionSelectionView qbQuestionSelectionView = new QBQuestionSelectionView(context);
                rootView.addView(qbQuestionSelectionView,layoutParams);
                qbQuestionSelectionView.updateQBQuestion(qbQuestion, false, mode);
                break;
            case 31:
                QBTextInputView qbTextInputView = new QBTextInputView(context);
                rootView.addView(qbTextInputView, layoutParams);
                qbTextInputView.updateQBQuestion(qbQuestion, mode);
                break;
            case 32:
                QBFillBlankView qbFillBlankView = new QBFillBlankView(context);
                rootView.addView(qbFillBlankView, layoutParams);
                qbFillBlankView.updateQBQuestion(qbQuestion, mode);
                break;
        }
        // Both conditions are needed: an unanswerable question or an unjudged one gets no footer.
        if (qbQuestion.isCanAnswerOfQuestion() && isJudged) {
            QBQuestionFooterView qbQuestionFooterView = new QBQuestionFooterView(context);
            rootView.addView(qbQuestionFooterView, layoutParams);
            qbQuestionFooterView.updateQBQuestion(qbQuestion, mode, false);
        }

    };


}
