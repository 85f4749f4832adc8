/*
 * Lets a grader score one answer, with a 0–100 ruler as the only input. Each finished ruler scroll
 * writes the value into the bound question's answer, posts a ScoreUpdateEvent through EventManager
 * and mirrors the value on a half-step rating bar. initViewByQuestion binds the question. It
 * positions the ruler from any existing score and points the record view at the local
 * comment-audio path.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.view.RecordView;
import com.zalbevia.teacher.view.RulerView;
import com.willy.ratingbar.BaseRatingBar;

public class QuestionJudgeView extends FrameLayout {
    Context context;
    View rootView;
    Question question;
    RecordView recordView;
    RulerView rulerView;
    BaseRatingBar ratingBar;

    public QuestionJudgeView(Context context) {
        this(context, null);
    }

    public QuestionJudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_judge, this);
        initView();
    }

    private void initView(){
        ratingBar = (BaseRatingBar) rootView.findViewById(R.id.vqj_ratingBar);
        rulerView = (RulerView) rootView.findViewById(R.id.vqj_rulerView);
        recordView = (RecordView) rootView.findViewById(R.id.vqj_recordView);

        // The bar only displays. Its 0.5 step lets the score-to-rating mapping land on half stars.
        ratingBar.setStepSize(0.5f);
        ratingBar.setClickable(false);
        ratingBar.setScrollable(false);
        rulerView.setMinScale(0);
        rulerView.setMaxScale(100);
        rulerView.setOnChooseResulterListener(new RulerView.OnChooseResulterListener() {
            @Override
            public void onScrollResult(String result) {

            }

            @Override
            public void onEndResult(String result) {
                // The ruler can report before initViewByQuestion has bound a question, and such
                // results are dropped.
                if (question == null) {
                    return;
                }
                // The string is parsed as a float and truncated, so "87.6" becomes 87. The rating
                // is then 87/10 = 8 by integer division, divided by 2f, giving 4.0.
                question.answer.score = Float.valueOf(result).intValue();
                EventManager.GetInstance().post(new EventConsts.ScoreUpdateEvent());
                if (ratingBar != null) {
                    ratingBar.setRating(question.answer.score / 10 / 2f);
                }
            }
        });
    }

    public void initViewByQuestion(Question question) {
        this.question = question;
        // Without a score the ruler is only scrolled to 90 and the rating bar is left unchanged.
        // answer.score stays null unless the ruler later delivers an end result.
        if (question.answer.score != null) {
            ratingBar.setRating(question.answer.score/10 / 2f);
            rulerView.setHasMove(true);
            rulerView.computeScrollTo(question.answer.score);
        } else {
            //初始值
            rulerView.computeScrollTo(90);
        }

        recordView.setRecordPath(HomeworkManager.GetInstance(context).getLocalAnswerAudioCmtPath(question));
    }
}
