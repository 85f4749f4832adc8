/*
 * Shows a pair of true/false image buttons for a question and reflects its recorded answer.
 * updateByQuestion stores the question and finished flag and draws selected or unselected images
 * from question.answer.trueOrFalseSelection. A tap, unless finished, records the choice through
 * TopicUtils, redraws from the same question and posts a QuestionOperatedEvent.
 */
package com.zalbevia.student.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.utils.TopicUtils;

public class TrueFalseView extends FrameLayout {
    private Context context;
    private View rootView;

    private ImageView trueBtn;
    private ImageView falseBtn;

    private Question question;
    /**
     * Set only by updateByQuestion; when true, taps on both buttons are ignored.
     */
    private boolean isFinished;


    public TrueFalseView(Context context) {
        this(context, null);
    }

    public TrueFalseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_true_false, this);
        initView();
    }

    private void initView() {
        trueBtn = (ImageView) rootView.findViewById(R.id.true_btn);
        falseBtn = (ImageView) rootView.findViewById(R.id.false_btn);

        trueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // question is only set by updateByQuestion, so that must be called before a tap is
                // handled.
                if (isFinished)
                    return;
                TopicUtils.doTrueFalseSelection(question, true);
                // The stored flag is passed back in so the finished state stays unchanged; the
                // event is posted only after the answer and images are updated.
                updateByQuestion(question, isFinished);
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
            }
        });

        falseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinished)
                    return;
                TopicUtils.doTrueFalseSelection(question, false);
                updateByQuestion(question, isFinished);
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
            }
        });
    }


    public void updateByQuestion(Question question, boolean isFinished) {
        this.isFinished = isFinished;
        this.question = question;
        // A null selection means unanswered and shows both buttons unselected; otherwise the _s
        // image marks the chosen button and the _n image the other one.
        if (question.answer.trueOrFalseSelection != null) {
            if (question.answer.trueOrFalseSelection.booleanValue()) {
                trueBtn.setImageResource(R.drawable.btn_correct_s);
                falseBtn.setImageResource(R.drawable.btn_error_n);
            } else {
                trueBtn.setImageResource(R.drawable.btn_correct_n);
                falseBtn.setImageResource(R.drawable.btn_error_s);
            }
        } else {
            trueBtn.setImageResource(R.drawable.btn_correct_n);
            falseBtn.setImageResource(R.drawable.btn_error_n);
        }
    }
}
