/*
 * Builds one question's screen by stacking views in a vertical container: the question content,
 * then an answer view chosen by question type, then, for answerable questions that have been
 * answered, a footer with the correct answer. Each update removes all earlier children and builds
 * them again. The mode is judged when the question is answered and edit otherwise, and the same
 * mode is passed to every child view.
 */
package com.zalbevia.teacher.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

public class QBQuestionView extends FrameLayout {
    Context context;
    private LinearLayout rootView;

    /**
     * Modes passed to the child views; MODE_EDIT lets option taps change the answer, and
     * MODE_JUDGED makes the footer show the correct answer.
     */
    public static final byte MODE_VIEW = 0;
    public static final byte MODE_EDIT = 1;
    public static final byte MODE_JUDGED = 2;


    public QBQuestionView(Context context) {
        this(context, null);
    }

    public QBQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QBQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * The cast requires the view with id root in this layout to be a LinearLayout; every later
     * update adds its children to it.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.te_view_qbqustion, this);
        rootView = (LinearLayout) findViewById(R.id.root);
    }


    /**
     * Must be called after construction; each call drops the previous children, so calling it
     * again replaces the whole question rather than adding to it.
     */
    public void updateQBQuestion(QBQuestion qbQuestion, boolean isAnswered) {
        // init
        rootView.removeAllViews();

        QBQuestionContentView qbQuestionContentView = new QBQuestionContentView(context);
        // Every child is laid out full width with the height of its own content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(qbQuestionContentView, params);

        // The content view shows its bottom line only for questions that can be answered.
        if (qbQuestion.isCanAnswerOfQuestion()) {
            qbQuestionContentView.setBottomLineVisible(true);
        } else {
            qbQuestionContentView.setBottomLineVisible(false);
        }
        byte mode;
        mode = isAnswered ? QBQuestionView.MODE_JUDGED : QBQuestionView.MODE_EDIT;
        qbQuestionContentView.updateByQuestion(qbQuestion, mode, null);

        // 题型：30 选择，31 文本输入，32 填空
        switch (qbQuestion.getType()) {
            // Type values other than 30, 31 and 32 add no answer view, leaving only the content
            // view and perhaps the footer.
            case 30:
                QBQuestionSelectionView qbQuestionSelectionView = new QBQuestionSelectionView(context);
                rootView.addView(qbQuestionSelectionView, params);
                // Nested scrolling is turned off for the options list, so it does not take part in
                // nested scrolling with an enclosing scroller.
                qbQuestionSelectionView.updateQBQuestion(qbQuestion, false, mode);
                break;
            case 32:
                QBFillBlankView qbFillBlankView = new QBFillBlankView(context);
                rootView.addView(qbFillBlankView, params);
                qbFillBlankView.updateQBQuestion(qbQuestion, mode);
                break;
            case 31:
                QBTextInputView qbTextInputView = new QBTextInputView(context);
                rootView.addView(qbTextInputView, params);
                qbTextInputView.updateQBQuestion(qbQuestion, mode);
                break;
        }
        // The footer appears only when the question is both answerable and answered; mode is then
        // always MODE_JUDGED, so the correct answer is shown, and the footer's own bottom line is
        // hidden.
        if (qbQuestion.isCanAnswerOfQuestion() && isAnswered) {
            QBQuestionFooterView qbQuestionFooterView = new QBQuestionFooterView(context);
            rootView.addView(qbQuestionFooterView, params);
            qbQuestionFooterView.updateQBQuestion(qbQuestion, mode, false);
        }
    }
}
