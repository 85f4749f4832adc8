/*
 * Builds one ViewPager page per Question without using fragments. Each page inflates
 * item_mix_split_pager and fills its QuestionContentView with the question stem. It then adds the
 * answer view that matches question.type to the inner LinearLayout, followed by a
 * QuestionFooterView when the page is finished. isFinished is true only for mode 3 and is passed
 * to every view except QuestionRecordView, which gets the mode number itself. getItemPosition
 * returns POSITION_NONE, so every page is rebuilt on each data change.
 */
package com.zalbevia.student.adapter.mix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.mixQuestions.FillBlankView;
import com.zalbevia.student.view.mixQuestions.QuestionContentView;
import com.zalbevia.student.view.mixQuestions.QuestionFooterView;
import com.zalbevia.student.view.mixQuestions.QuestionRecordView;
import com.zalbevia.student.view.mixQuestions.QuestionSelectionView;
import com.zalbevia.student.view.mixQuestions.TextInputView;
import com.zalbevia.student.view.mixQuestions.TrueFalseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixSplitPagerAdapter extends PagerAdapter {
    private List<Question> questionList;
    private Context context;

    private int mode;
    private boolean isFinished;
    private Map<Integer, View> viewMap;

    private LayoutInflater inflater;

    public MixSplitPagerAdapter(Context context, List<Question> questionList, int mode) {
        this.questionList = questionList;
        this.context = context;
        this.mode = mode;
        // Mode 3 gives true. Modes 1 and 2 give false, which also leaves the footer off every
        // page.
        this.isFinished = mode == 3;

        this.viewMap = new HashMap<Integer, View>();

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Question question = questionList.get(position);

        LinearLayout contentLayout;

        View view = inflater.inflate(R.layout.item_mix_split_pager, null);
        // The page is attached before it is filled, and the same root view is returned as the key
        // for isViewFromObject.
        container.addView(view);

        contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        // 题干部分
        QuestionContentView questionContentView = (QuestionContentView) view.findViewById(R.id.questionContent_layout);
        // The third argument is null here, whereas MultipleQuestionAdapter passes a 1-based
        // question number there in mode 1.
        questionContentView.updateByQuestion(question, isFinished, null);

        // 问题对应的视图
        if (question.type == 5) {
            // Type 5 gets a selection list placed 30 dp below the stem; dp2px converts that to
            // pixels for the screen density.
            QuestionSelectionView qsv = new QuestionSelectionView(context);
            qsv.setPadding(0, ViewUtils.dp2px(context, 30), 0, 0);
            qsv.initByQuestion(question, false, isFinished);
            contentLayout.addView(qsv);
        }
        // These are separate ifs, but they all test the same value, so at most one answer view is
        // added. A type none of them lists, such as 2, gets only the stem and, when finished, the
        // footer.
        if (question.type == 9) {

            TextInputView textInputView = new TextInputView(context);
            textInputView.setPadding(0, ViewUtils.dp2px(context, 30), 0, 0);
            textInputView.initByQuestion(question, isFinished);

            contentLayout.addView(textInputView);
        }
        // Unlike types 5 and 9, this view gets no top padding.
        if (question.type == 8) {
            // 对错题的视图
            TrueFalseView trueFalseView = new TrueFalseView(context);
            trueFalseView.updateByQuestion(question, isFinished);

            contentLayout.addView(trueFalseView);
        }
        // Types 1 and 6 share the record view, which takes the mode number instead of isFinished.
        if (question.type == 1 || question.type == 6) {
            QuestionRecordView questionRecordView = new QuestionRecordView(context);
            questionRecordView.initByQuestion(question, mode);
            contentLayout.addView(questionRecordView);
        }

        if (question.type == 7) {
            // The fill-blank view is added without padding, directly below the stem.
            FillBlankView fillBlankView = new FillBlankView(context);
            fillBlankView.initByQuestion(question, isFinished);
            contentLayout.addView(fillBlankView);
        }

        // 题解部分
        if (isFinished) {
            // The third argument is false here, whereas MultipleQuestionAdapter passes true for
            // its footer rows.
            QuestionFooterView questionFooterView = new QuestionFooterView(context);
            questionFooterView.initByQuestion(question, isFinished, false);
            contentLayout.addView(questionFooterView);
        }

        return view;
    }

    @Override
    public int getItemPosition(Object object)   {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
