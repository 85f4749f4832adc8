/*
 * Shows a true/false choice as two image buttons and records taps into the question's answer.
 * updateByQuestion stores the question and the finished flag, then picks each button's image from
 * the answer's nullable Boolean selection. A tap is ignored when finished; otherwise it hands the
 * choice to TopicUtils.doTrueFalseSelection, redraws through updateByQuestion, and posts a
 * QuestionOperatedEvent carrying the question. updateByQuestion must run before the first tap so
 * that question is set.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.TopicUtils;

public class TrueFalseView extends FrameLayout {

    private ImageView trueBtn;
    private ImageView falseBtn;

    private View rootView;

    private Context context;

    /**
     * Set only by updateByQuestion; the click handlers act on it.
     */
    private Question question;

    /**
     * When true, both buttons ignore taps; it is replaced on every updateByQuestion call.
     */
    private boolean isFinished;

    public TrueFalseView(Context context) {
        this(context, null);
    }

    public TrueFalseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_true_false, this);

        initView();
    }

    private void initView() {
        trueBtn = (ImageView) rootView.findViewById(R.id.true_btn);
        falseBtn = (ImageView) rootView.findViewById(R.id.false_btn);

        trueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) return;

                TopicUtils.doTrueFalseSelection(question, true);
                // Redraws with the stored isFinished so the flag stays as it was while the images
                // follow the new selection.
                updateByQuestion(question, isFinished);

                // Posted after the redraw so listeners see the answer as already updated.
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
            }
        });

        falseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) return;

                TopicUtils.doTrueFalseSelection(question, false);
                updateByQuestion(question, isFinished);

                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
            }
        });
    }

    public void updateByQuestion(Question question, boolean isFinished) {
        this.isFinished = isFinished;
        this.question = question;

        // The selection has three states: null shows btn_correct_n and btn_error_n, true shows
        // btn_correct_s with btn_error_n, and false shows btn_correct_n with btn_error_s.
        if (question.answer.trueOrFalseSelection != null) {
            if (question.answer.trueOrFalseSelection) {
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
